/*
 * Reads one dimension entity from a DXF group stream into a set of points, a text, a flag word,
 * three numeric values and a reference to a block. The parse loop has the same shape as the other
 * entities: parseCommon takes shared groups, each remaining known code is written to one field,
 * unknown codes are skipped, and group 0 or 9 ends the read and is pushed back. Group 2 is
 * resolved against the document's blocks at parse time, so the reference depends on what those
 * blocks hold when this entity is read. All getters are private and hand out the stored objects
 * themselves.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

final class DimensionEntity
        extends Entity {
    private int flags = 0;
    private double textHeight = 0.0;
    /**
     * Set from group 50, while rotation comes from group 51; each stays 0.0 when its group is
     * absent.
     */
    private double scaleFactor = 0.0;
    private double rotation = 0.0;
    private static final int BLOCK_CODE = 2;
    private static final int DEF_X_CODE = 10;
    private static final int DEF_Y_CODE = 20;
    private static final int DEF_Z_CODE = 30;
    private static final int MID_X_CODE = 11;
    private static final int MID_Y_CODE = 21;
    private static final int MID_Z_CODE = 31;
    private static final int TEXT_X_CODE = 12;
    private static final int TEXT_Y_CODE = 22;
    private static final int TEXT_Z_CODE = 32;
    private static final int FLAGS_CODE = 70;
    private static final int TEXT_CODE = 1;
    private static final int POINT1_X_CODE = 13;
    private static final int POINT1_Y_CODE = 23;
    private static final int POINT1_Z_CODE = 33;
    private static final int POINT2_X_CODE = 14;
    private static final int POINT2_Y_CODE = 24;
    private static final int POINT2_Z_CODE = 34;
    private static final int POINT3_X_CODE = 15;
    private static final int POINT3_Y_CODE = 25;
    private static final int POINT3_Z_CODE = 35;
    private static final int POINT4_X_CODE = 16;
    private static final int POINT4_Y_CODE = 26;
    private static final int POINT4_Z_CODE = 36;
    private static final int TEXT_HEIGHT_CODE = 40;
    private static final int SCALE_CODE = 50;
    private static final int ROTATION_CODE = 51;
    private static int ZERO_VALUE = 0;
    private static int VALUE_ONE = 1;
    private static int VALUE_TWO = 2;
    private static int VALUE_THREE = 3;
    private static int VALUE_FOUR = 4;
    private static int VALUE_128 = 128;
    /**
     * Stays null when no group 2 is read, or when the lookup in document.blocks returns null for
     * that name.
     */
    private BlockEntity block = null;
    /**
     * Each point is filled axis by axis from three group codes: 10/20/30 for this one, 11/21/31
     * for the middle point, 12/22/32 for the text point, and 13 to 16 with 23 to 26 and 33 to 36
     * for the four numbered points.
     */
    private DXFPoint2D definitionPoint = new DXFPoint2D();
    private DXFPoint2D middlePoint = new DXFPoint2D();
    private DXFPoint2D textPoint = new DXFPoint2D();
    private String text = new String();
    private DXFPoint2D point1 = new DXFPoint2D();
    private DXFPoint2D point2 = new DXFPoint2D();
    private DXFPoint2D point3 = new DXFPoint2D();
    private DXFPoint2D point4 = new DXFPoint2D();

    DimensionEntity() {
    }

    DimensionEntity(DxfDocument doc) {
        super(doc);
    }


    private double getScaleFactor() {
        return this.scaleFactor;
    }


    private BlockEntity getBlock() {
        return this.block;
    }


    /**
     * Each point getter returns the DXFPoint2D held here, so a caller that changes it changes this
     * dimension.
     */
    private DXFPoint2D getDefinitionPoint() {
        return this.definitionPoint;
    }


    private double getRotation() {
        return this.rotation;
    }


    @Override
    final String getTypeName() {
        return "Dimension";
    }


    private DXFPoint2D getTextPoint() {
        return this.textPoint;
    }


    private double getTextHeight() {
        return this.textHeight;
    }


    private DXFPoint2D getMiddlePoint() {
        return this.middlePoint;
    }


    private DXFPoint2D getPoint1() {
        return this.point1;
    }


    private DXFPoint2D getPoint2() {
        return this.point2;
    }


    private DXFPoint2D getPoint3() {
        return this.point3;
    }


    private DXFPoint2D getPoint4() {
        return this.point4;
    }


    private String getText() {
        return this.text;
    }


    private int getFlags() {
        return this.flags;
    }


    /**
     * Groups may come in any order and a repeated code overwrites the earlier value; each
     * coordinate is set on its own, so a point missing its z group keeps the z the new DXFPoint2D
     * started with.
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

                    case 2:
                        // The name is looked up once, here; a block added to document.blocks later
                        // does not update this reference, and a second group 2 replaces the first
                        // result even when its lookup gives null.
                        this.block = this.document.blocks.findBlock(in.getString());
                        break;

                    case 10:
                        this.definitionPoint.setX(in.getDouble());
                        break;
                    case 20:
                        this.definitionPoint.setY(in.getDouble());
                        break;
                    case 30:
                        this.definitionPoint.setZ(in.getDouble());
                        break;

                    case 11:
                        this.middlePoint.setX(in.getDouble());
                        break;
                    case 21:
                        this.middlePoint.setY(in.getDouble());
                        break;
                    case 31:
                        this.middlePoint.setZ(in.getDouble());
                        break;

                    case 12:
                        this.textPoint.setX(in.getDouble());
                        break;
                    case 22:
                        this.textPoint.setY(in.getDouble());
                        break;
                    case 32:
                        this.textPoint.setZ(in.getDouble());
                        break;

                    case 70:
                        this.flags = in.getInt();
                        break;

                    case 1:
                        this.text = in.getString();
                        break;

                    // The four numbered points follow one pattern: the x code, that code plus 10
                    // for y, plus 20 for z.
                    case 13:
                        this.point1.setX(in.getDouble());
                        break;
                    case 23:
                        this.point1.setY(in.getDouble());
                        break;
                    case 33:
                        this.point1.setZ(in.getDouble());
                        break;

                    case 14:
                        this.point2.setX(in.getDouble());
                        break;
                    case 24:
                        this.point2.setY(in.getDouble());
                        break;
                    case 34:
                        this.point2.setZ(in.getDouble());
                        break;

                    case 15:
                        this.point3.setX(in.getDouble());
                        break;
                    case 25:
                        this.point3.setY(in.getDouble());
                        break;
                    case 35:
                        this.point3.setZ(in.getDouble());
                        break;

                    case 16:
                        this.point4.setX(in.getDouble());
                        break;
                    case 26:
                        this.point4.setY(in.getDouble());
                        break;
                    case 36:
                        this.point4.setZ(in.getDouble());
                        break;

                    case 40:
                        this.textHeight = in.getDouble();
                        break;

                    case 50:
                        this.scaleFactor = in.getDouble();
                        break;

                    case 51:
                        this.rotation = in.getDouble();
                        break;

                    // Group 9 ends the entity just as group 0 does.
                    case 9:
                        done = true;
                        break;

                    // Any other code is passed over with skipValue and leaves every field
                    // unchanged.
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
