/*
 * Reads one single-line text entity from a DXF group stream and reports its text, insertion point,
 * height and bounds. parse follows the common entity loop: parseCommon first, then one field per
 * known code, skipValue for the rest, and group 0 or 9 ends the read and is pushed back. The style
 * name from group 7 is resolved against the document's style table at parse time. Height, width
 * factor, insertion point and text are package-visible as well as readable through getters.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

final class TextEntity
        extends Entity {
    double height = 0.0;
    private double rotation = 0.0;
    /**
     * Defaults to 1.0, the width factor kept when no group 41 is present.
     */
    double widthFactor = 1.0;
    private double obliqueAngle = 0.0;
    /**
     * Bit field from group 71; isMirroredX tests bit 2 and isMirroredY bit 4, so a value of 6 sets
     * both.
     */
    private int flags = 0;
    private int alignment = 0;
    private static final int X_CODE = 10;
    private static final int Y_CODE = 20;
    private static final int Z_CODE = 30;
    private static final int HEIGHT_CODE = 40;
    private static final int TEXT_CODE = 1;
    private static final int ROTATION_CODE = 50;
    private static final int WIDTH_CODE = 41;
    private static final int OBLIQUE_CODE = 51;
    private static final int STYLE_CODE = 7;
    private static final int FLAGS_CODE = 71;
    private static final int ALIGNMENT_CODE = 72;
    private static final int ALIGN_X_CODE = 11;
    private static final int ALIGN_Y_CODE = 21;
    private static final int ALIGN_Z_CODE = 31;
    private static int ZERO_VALUE = 0;
    private static double DEFAULT_FACTOR = 0.25D;
    private static int VALUE_ONE = 1;
    private static int VALUE_TWO = 2;
    private static int VALUE_THREE = 3;
    private static int VALUE_FOUR = 4;
    private static int VALUE_FIVE = 5;
    /**
     * Baseline start of the text, filled from groups 10, 20 and 30; the bounds are computed from
     * this point and the height alone.
     */
    DXFPoint2D insertionPoint = new DXFPoint2D();
    String text = new String();
    /**
     * Shared default instance until a group 7 replaces it with the style table's result for that
     * name.
     */
    private TextStyle style = TextStyle.DEFAULT;
    /**
     * Filled from groups 11, 21 and 31, and kept apart from insertionPoint.
     */
    private DXFPoint2D alignmentPoint = new DXFPoint2D();

    TextEntity() {
    }

    TextEntity(DxfDocument doc) {
        super(doc);
    }


    private DXFPoint2D getAlignmentPoint() {
        return this.alignmentPoint;
    }


    @Override
    final String getTypeName() {
        return "Text";
    }


    final double getHeight() {
        return this.height;
    }


    private DXFPoint2D getInsertionPoint() {
        return this.insertionPoint;
    }


    /**
     * Reads x straight from the stored point, so it reflects any later change made to
     * insertionPoint.
     */
    final double getInsertionX() {
        return this.insertionPoint.x;
    }


    final double getInsertionY() {
        return this.insertionPoint.y;
    }


    /**
     * The bounds treat the text as a zero-width box that rises from the insertion point (its
     * baseline) by the height, as it is drawn, ignoring rotation, width and alignment; for y=10
     * and height=2.5 the vertical span is 10 to 12.5.
     */
    @Override
    final double getMinY2() {
        return this.insertionPoint.y;
    }


    @Override
    final double getMaxY2() {
        return this.insertionPoint.y + this.height;
    }


    @Override
    final double getMaxX2() {
        return this.insertionPoint.x;
    }


    @Override
    final double getMinX2() {
        return this.insertionPoint.x;
    }


    private int getAlignment() {
        return this.alignment;
    }


    private double getObliqueAngleValue() {
        return this.obliqueAngle;
    }


    private double getRotationValue() {
        return this.rotation;
    }


    private TextStyle getTextStyle() {
        return this.style;
    }


    final String getText() {
        return this.text;
    }


    private boolean isMirroredX() {
        if ((this.flags & 0x2) == 2) {
            return true;
        }
        return false;
    }


    private boolean isMirroredY() {
        if ((this.flags & 0x4) == 4) {
            return true;
        }
        return false;
    }


    /**
     * Groups may come in any order; a repeated code overwrites the earlier value, and a missing
     * coordinate group leaves that axis at its initial value.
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
                        this.text = in.getString();
                        break;

                    case 50:
                        this.rotation = in.getDouble();
                        break;

                    case 40:
                        this.height = in.getDouble();
                        break;

                    case 41:
                        this.widthFactor = in.getDouble();
                        break;

                    case 51:
                        this.obliqueAngle = in.getDouble();
                        break;

                    case 71:
                        this.flags = in.getInt();
                        break;

                    case 72:
                        this.alignment = in.getInt();
                        break;

                    case 10:
                        this.insertionPoint.setX(in.getDouble());
                        break;
                    case 20:
                        this.insertionPoint.setY(in.getDouble());
                        break;
                    case 30:
                        this.insertionPoint.setZ(in.getDouble());
                        break;

                    // The style table must already be loaded when this group is read; a style
                    // added later is not looked up again.
                    case 7:
                        this.style = this.document.tables.styleTable.findStyle(in.getString());
                        break;

                    case 11:
                        this.alignmentPoint.setX(in.getDouble());
                        break;
                    case 21:
                        this.alignmentPoint.setY(in.getDouble());
                        break;
                    case 31:
                        this.alignmentPoint.setZ(in.getDouble());
                        break;

                    // Group 9 ends the text the same way group 0 does, and is also pushed back.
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
