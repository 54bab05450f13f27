/*
 * Reads one circle from a DXF group stream, keeping its radius from group 40 and its center from
 * groups 10, 20 and 30, and reports the axis-aligned square that bounds it.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

final class CircleEntity
        extends Entity {
    /**
     * Stays 0.0 when no group 40 is read, and then all four bounds equal the center's coordinates.
     */
    double radius = 0.0D;
    private static final int CENTER_X_CODE = 10;
    private static final int CENTER_Y_CODE = 20;
    private static final int CENTER_Z_CODE = 30;
    private static final int RADIUS_CODE = 40;
    DXFPoint2D center = new DXFPoint2D();

    CircleEntity() {
    }

    CircleEntity(DxfDocument doc) {
        super(doc);
    }


    private DXFPoint2D getCenter() {
        return this.center;
    }


    final double getCenterX() {
        return this.center.x;
    }


    final double getCenterY() {
        return this.center.y;
    }


    @Override
    final String getTypeName() {
        return "Circle";
    }


    final double getRadius() {
        return this.radius;
    }


    /**
     * Each bound is the center plus or minus the radius: center (5, 3) with radius 2 gives x from
     * 3 to 7 and y from 1 to 5.
     */
    @Override
    final double getMinX2() {
        return this.center.x - this.radius;
    }


    @Override
    final double getMinY2() {
        return this.center.y - this.radius;
    }


    @Override
    final double getMaxX2() {
        return this.center.x + this.radius;
    }


    @Override
    final double getMaxY2() {
        return this.center.y + this.radius;
    }


    /**
     * parseCommon takes shared groups before the switch sees them; group 0 or 9 ends the circle
     * and is pushed back for the caller.
     */
    @Override
    final void parse(DXFGroupReader in) {
        boolean done = false;
        while (!done) {
            in.next();
            if (!parseCommon(in)) {
                switch (in.getCode()) {
                    case 0:
                        done = true;
                        break;

                    case 40:
                        this.radius = in.getDouble();
                        break;

                    case 10:
                        this.center.setX(in.getDouble());
                        break;
                    case 20:
                        this.center.setY(in.getDouble());
                        break;
                    case 30:
                        this.center.setZ(in.getDouble());
                        break;

                    case 9:
                        done = true;
                        break;

                    default:
                        in.skipValue();
                        break;
                }
            }
        }
        // the terminating group belongs to the next element
        in.pushBack();
    }
}
