/*
 * Reads one polyline vertex from a DXF group stream: its location from groups 10, 20 and 30, start
 * and end widths, a flag word and two more numeric values. parse follows the common entity loop,
 * ending on group 0 or 9 and pushing that group back for the caller. The private is-methods each
 * test one bit of the flag word.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

final class VertexEntity
        extends Entity {
    private double x = 0.0;
    private double startWidth = 0.0;
    private double endWidth = 0.0;
    /**
     * Flag word from group 70; bits 1, 2, 8, 16, 32 and 64 are each tested by one is-method below.
     */
    private int flags = 0;
    private double bulge = 0.0;
    private static final int LOCATION_X_CODE = 10;
    private static final int LOCATION_Y_CODE = 20;
    private static final int LOCATION_Z_CODE = 30;
    private static final int X_CODE = 40;
    private static final int START_WIDTH_CODE = 41;
    private static final int END_WIDTH_CODE = 42;
    private static final int FLAGS_CODE = 70;
    private static final int BULGE_CODE = 50;
    /**
     * Package-visible and returned as-is by getLocation, so callers share this object rather than
     * get a copy.
     */
    DXFPoint2D location = new DXFPoint2D();

    VertexEntity() {
    }

    VertexEntity(DxfDocument doc) {
        super(doc);
    }


    private double getEndWidth() {
        return this.endWidth;
    }


    private double getStartWidth() {
        return this.startWidth;
    }


    @Override
    final String getTypeName() {
        return "Vertex";
    }


    final DXFPoint2D getLocation() {
        return this.location;
    }


    private double getX() {
        return this.x;
    }


    private double getBulge() {
        return this.bulge;
    }


    private boolean isCurveFit() {
        if ((this.flags & 0x8) == 8) {
            return true;
        }
        return false;
    }


    private boolean isClosedFlag() {
        if ((this.flags & 0x1) == 1) {
            return true;
        }
        return false;
    }


    /**
     * Example: flags 72 (64 + 8) makes isSplineFit and isCurveFit true and every other is-method
     * false.
     */
    private boolean isSplineFit() {
        if ((this.flags & 0x40) == 64) {
            return true;
        }
        return false;
    }


    private boolean isPolyline3D() {
        if ((this.flags & 0x20) == 32) {
            return true;
        }
        return false;
    }


    private boolean isPolyface() {
        if ((this.flags & 0x10) == 16) {
            return true;
        }
        return false;
    }


    private boolean isClosedOpen() {
        if ((this.flags & 0x2) == 2) {
            return true;
        }
        return false;
    }


    /**
     * Groups may arrive in any order and a repeated code overwrites the earlier value; parseCommon
     * consumes shared groups before the switch, and codes not listed go to skipValue.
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
                        this.x = in.getDouble();
                        break;

                    case 42:
                        this.endWidth = in.getDouble();
                        break;

                    case 41:
                        this.startWidth = in.getDouble();
                        break;

                    case 70:
                        this.flags = in.getInt();
                        break;

                    case 50:
                        this.bulge = in.getDouble();
                        break;

                    // Each axis is set by its own group, so a vertex without group 30 keeps the z
                    // its new DXFPoint2D began with.
                    case 10:
                        this.location.setX(in.getDouble());
                        break;
                    case 20:
                        this.location.setY(in.getDouble());
                        break;
                    case 30:
                        this.location.setZ(in.getDouble());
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
