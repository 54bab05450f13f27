/*
 * Reads one shape reference from a DXF group stream: the shape name from group 1, a point from
 * groups 10, 20 and 30, and size, rotation, scale and oblique values. parse works like the other
 * entities here, with group 0 or 9 ending the read and being pushed back for the caller.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

final class ShapeEntity
        extends Entity {
    private double size = 0.0;
    private double rotation = 0.0;
    /**
     * Starts at 1.0 so a shape with no group 41 reports an unscaled width through getScaleX.
     */
    private double scale = 1.0;
    private double obliqueAngle = 0.0;
    private static final int CODE_X = 10;
    private static final int CODE_Y = 20;
    private static final int CODE_Z = 30;
    private static final int CODE_SIZE = 40;
    private static final int CODE_TEXT = 1;
    private static final int CODE_ROTATION = 50;
    private static final int CODE_SCALE = 41;
    private static final int CODE_OBLIQUE = 51;
    /**
     * Filled axis by axis from groups 10, 20 and 30; an axis whose group is missing keeps its
     * initial value.
     */
    private DXFPoint2D center = new DXFPoint2D();
    private String shapeName = new String();

    ShapeEntity() {
    }

    ShapeEntity(DxfDocument doc) {
        super(doc);
    }


    @Override
    final String getTypeName() {
        return "Shape";
    }


    private DXFPoint2D getCenter() {
        return this.center;
    }


    private double getObliqueAngle() {
        return this.obliqueAngle;
    }


    private double getRotation() {
        return this.rotation;
    }


    private String getShapeName() {
        return this.shapeName;
    }


    private double getSize() {
        return this.size;
    }


    /**
     * Replaces the base class scale with the group 41 value, so 0.5 halves the reported horizontal
     * scale.
     */
    @Override
    final double getScaleX() {
        return this.scale;
    }


    /**
     * parseCommon takes shared groups first; repeated codes overwrite earlier values, and codes
     * not listed are passed to skipValue.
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

                    case 1:
                        this.shapeName = in.getString();
                        break;

                    case 50:
                        this.rotation = in.getDouble();
                        break;

                    case 40:
                        this.size = in.getDouble();
                        break;

                    case 51:
                        this.obliqueAngle = in.getDouble();
                        break;

                    case 41:
                        this.scale = in.getDouble();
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
