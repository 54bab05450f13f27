/*
 * Reads one attribute entity from a DXF group stream and keeps its text, position, alignment,
 * style and flag values. parse pulls groups one at a time, lets the inherited parseCommon take the
 * groups shared by all entities, and stores each remaining known code in a field; unknown codes
 * are skipped. The group that ends the entity is pushed back so the caller reads it next. The
 * private is-methods each read one bit of the two flag words, and the style name is resolved
 * through the document's style table while parsing.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

final class AttribEntity
        extends Entity {
    private double height = 0.0;
    /**
     * Bit field from group 70: isConstant tests bit 1, isInvisible bit 2, isMultiline bit 4 and
     * isVerifiable bit 8.
     */
    private int flags = 0;
    private int fieldLength = 0;
    private double rotation = 0.0;
    /**
     * Starts at 1.0 and is what getScaleX reports, so an attribute without group 41 is unscaled
     * and one with 0.8 reports 0.8.
     */
    private double widthFactor = 1.0;
    private double obliqueAngle = 0.0;
    /**
     * Second bit field, from group 71, read by isMirroredX (bit 2) and isPreset (bit 4).
     */
    private int attribFlags = 0;
    private int alignment = 0;
    private static final int X_CODE = 10;
    private static final int Y_CODE = 20;
    private static final int Z_CODE = 30;
    private static final int HEIGHT_CODE = 40;
    private static final int TEXT_CODE = 1;
    private static final int TAG_CODE = 2;
    private static final int FLAGS_CODE = 70;
    private static final int FIELD_LENGTH_CODE = 73;
    private static final int ROTATION_CODE = 50;
    private static final int WIDTH_CODE = 41;
    private static final int OBLIQUE_CODE = 51;
    private static final int STYLE_CODE = 7;
    private static final int ATTRIB_FLAGS_CODE = 71;
    private static final int ALIGNMENT_CODE = 72;
    private static final int ALIGN_X_CODE = 11;
    private static final int ALIGN_Y_CODE = 21;
    private static final int ALIGN_Z_CODE = 31;
    private static int ZERO_VALUE = 0;
    private static int VALUE_ONE = 1;
    private static int VALUE_TWO = 2;
    private static int VALUE_THREE = 3;
    private static int VALUE_FOUR = 4;
    private static int VALUE_FIVE = 5;
    private DXFPoint2D position = new DXFPoint2D();
    private String tag = new String();
    private String value = new String();
    /**
     * Stays the shared TextStyle.DEFAULT instance unless a group 7 is read; then it is replaced by
     * whatever findStyle returns for that name.
     */
    private TextStyle style = TextStyle.DEFAULT;
    private DXFPoint2D alignmentPoint = new DXFPoint2D();

    AttribEntity() {
    }

    /**
     * Binds the entity to the document whose style table a group 7 name is looked up in.
     */
    AttribEntity(DxfDocument doc) {
        super(doc);
    }


    private DXFPoint2D getAlignmentPoint() {
        return this.alignmentPoint;
    }


    @Override
    final String getTypeName() {
        return "Attrib";
    }


    private double getFieldLength() {
        return this.fieldLength;
    }


    private double getHeight() {
        return this.height;
    }


    private DXFPoint2D getPosition() {
        return this.position;
    }


    private int getAlignment() {
        return this.alignment;
    }


    private String getValue() {
        return this.value;
    }


    private double getObliqueAngle() {
        return this.obliqueAngle;
    }


    private double getRotation() {
        return this.rotation;
    }


    private TextStyle getStyle() {
        return this.style;
    }


    private String getTag() {
        return this.tag;
    }


    @Override
    final double getScaleX() {
        return this.widthFactor;
    }


    /**
     * Example: attribFlags 6 gives 6 & 2 == 2, so this returns true, and isPreset is true as well
     * because bit 4 is also set.
     */
    private boolean isMirroredX() {
        if ((this.attribFlags & 0x2) == 2) {
            return true;
        }
        return false;
    }


    private boolean isInvisible() {
        if ((this.flags & 0x2) == 2) {
            return true;
        }
        return false;
    }


    private boolean isConstant() {
        if ((this.flags & 0x1) == 1) {
            return true;
        }
        return false;
    }


    private boolean isVerifiable() {
        if ((this.flags & 0x8) == 8) {
            return true;
        }
        return false;
    }


    private boolean isPreset() {
        if ((this.attribFlags & 0x4) == 4) {
            return true;
        }
        return false;
    }


    private boolean isMultiline() {
        if ((this.flags & 0x4) == 4) {
            return true;
        }
        return false;
    }


    /**
     * Each pass reads one group and offers it to parseCommon first, so a code it consumes never
     * reaches the switch. Groups may come in any order, a repeated code overwrites the earlier
     * value, and the loop stops on group 0 or group 9.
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
                        this.tag = in.getString();
                        break;

                    case 2:
                        this.value = in.getString();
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

                    case 70:
                        this.flags = in.getInt();
                        break;

                    case 73:
                        this.fieldLength = in.getInt();
                        break;

                    case 71:
                        this.attribFlags = in.getInt();
                        break;

                    case 72:
                        this.alignment = in.getInt();
                        break;

                    // The name is resolved once, here, so the style table must already be filled
                    // when this entity is read; a style added later is not looked up again.
                    case 7:
                        this.style = this.document.tables.styleTable.findStyle(in.getString());
                        break;

                    case 10:
                        this.position.setX(in.getDouble());
                        break;

                    case 20:
                        this.position.setY(in.getDouble());
                        break;

                    case 30:
                        this.position.setZ(in.getDouble());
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

                    // Group 9 ends the entity just as group 0 does, and is pushed back the same
                    // way.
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
