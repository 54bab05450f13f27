/*
 * Holds one attribute-definition entity read from a DXF stream. parse pulls groups one at a time
 * from a DXFGroupReader, offers each to parseCommon first, and stores the rest into the fields
 * below by group code until a code 0 or 9 group arrives, then calls finish on the reader. The
 * private getters and flag tests only read what parse stored; getTypeName and getScaleX are the
 * overrides other code reaches. A field whose code never appears keeps its constructor default,
 * and a code seen twice keeps the later value.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

final class AttdefEntity extends Entity
{
    private double height;
    /**
     * Bit set from group code 70; isVerifyFlag, isConstantFlag, isLockedFlag and isPresetFlag each
     * test one bit of it.
     */
    private int flags;
    private int fieldLength;
    private double rotation;
    /**
     * Read from code 41; it starts at 1.0, so getScaleX reports an unscaled width when the group
     * is absent.
     */
    private double widthFactor;
    private double obliqueAngle;
    /**
     * Bit set from group code 71; isInvisibleFlag tests bit 0x2 and isMultilineFlag tests bit 0x4
     * of this value, not of flags.
     */
    private int flags2;
    private int justification;
    private DXFPoint2D position;
    private String value;
    private String tag;
    private String prompt;
    private TextStyle style;
    private DXFPoint2D alignPoint;

    /**
     * Both constructors set the same defaults, and the second also hands the owning document to
     * Entity, which the code 7 case needs for style lookup; change the two together.
     */
    AttdefEntity() {
        this.height = 0.0;
        this.flags = 0;
        this.fieldLength = 0;
        this.rotation = 0.0;
        this.widthFactor = 1.0;
        this.obliqueAngle = 0.0;
        this.flags2 = 0;
        this.justification = 0;
        this.position = new DXFPoint2D();
        this.value = new String();
        this.tag = new String();
        this.prompt = new String();
        this.style = TextStyle.DEFAULT;
        this.alignPoint = new DXFPoint2D();
    }

    AttdefEntity(final DxfDocument document) {
        super(document);
        this.height = 0.0;
        this.flags = 0;
        this.fieldLength = 0;
        this.rotation = 0.0;
        this.widthFactor = 1.0;
        this.obliqueAngle = 0.0;
        this.flags2 = 0;
        this.justification = 0;
        this.position = new DXFPoint2D();
        this.value = new String();
        this.tag = new String();
        this.prompt = new String();
        this.style = TextStyle.DEFAULT;
        this.alignPoint = new DXFPoint2D();
    }

    private DXFPoint2D getAlignPoint() {
        return this.alignPoint;
    }

    private String getValue() {
        return this.value;
    }

    @Override
    final String getTypeName() {
        return "Attdef";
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

    private int getJustification() {
        return this.justification;
    }

    private String getTag() {
        return this.tag;
    }

    private double getObliqueAngle() {
        return this.obliqueAngle;
    }

    private String getPrompt() {
        return this.prompt;
    }

    private double getRotation() {
        return this.rotation;
    }

    private TextStyle getStyle() {
        return this.style;
    }

    @Override
    final double getScaleX() {
        return this.widthFactor;
    }

    private boolean isInvisibleFlag() {
        return (this.flags2 & 0x2) == 0x2;
    }

    /**
     * Example: flags = 6 (binary 110) makes this test and isLockedFlag true, while isVerifyFlag
     * and isPresetFlag are false.
     */
    private boolean isConstantFlag() {
        return (this.flags & 0x2) == 0x2;
    }

    private boolean isVerifyFlag() {
        return (this.flags & 0x1) == 0x1;
    }

    private boolean isPresetFlag() {
        return (this.flags & 0x8) == 0x8;
    }

    private boolean isMultilineFlag() {
        return (this.flags2 & 0x4) == 0x4;
    }

    private boolean isLockedFlag() {
        return (this.flags & 0x4) == 0x4;
    }

    @Override
    final void parse(final DXFGroupReader dxFGroupReader) {
        boolean b = false;
        while (!b) {
            dxFGroupReader.nextGroup();
            // A group consumed by parseCommon skips the switch, so a code handled there never
            // reaches the cases below.
            if (this.parseCommon(dxFGroupReader)) {
                continue;
            }
            switch (dxFGroupReader.getCode()) {
                // Codes 0 and 9 both end the loop, and the group that stopped it is not stored in
                // any field here.
                case 0: {
                    b = true;
                    continue;
                }
                case 9: {
                    b = true;
                    continue;
                }
                // Codes 10/20/30 set the position and, further down, 11/21/31 set the alignment
                // point, one coordinate per group.
                case 10: {
                    this.position.setX(dxFGroupReader.getDouble());
                    continue;
                }
                case 20: {
                    this.position.setY(dxFGroupReader.getDouble());
                    continue;
                }
                case 30: {
                    this.position.setZ(dxFGroupReader.getDouble());
                    continue;
                }
                case 40: {
                    this.height = dxFGroupReader.getDouble();
                    continue;
                }
                case 41: {
                    this.widthFactor = dxFGroupReader.getDouble();
                    continue;
                }
                case 50: {
                    this.rotation = dxFGroupReader.getDouble();
                    continue;
                }
                case 51: {
                    this.obliqueAngle = dxFGroupReader.getDouble();
                    continue;
                }
                case 70: {
                    this.flags = dxFGroupReader.getInt();
                    continue;
                }
                case 71: {
                    this.flags2 = dxFGroupReader.getInt();
                    continue;
                }
                case 72: {
                    this.justification = dxFGroupReader.getInt();
                    continue;
                }
                case 73: {
                    this.fieldLength = dxFGroupReader.getInt();
                    continue;
                }
                case 1: {
                    this.value = dxFGroupReader.getString();
                    continue;
                }
                case 2: {
                    this.tag = dxFGroupReader.getString();
                    continue;
                }
                case 3: {
                    this.prompt = dxFGroupReader.getString();
                    continue;
                }
                // Resolves the name through this.document.tables.styleTable, so the style table
                // must already hold that name when this group is read; whatever findStyle returns
                // replaces the TextStyle.DEFAULT set in the constructor.
                case 7: {
                    this.style = this.document.tables.styleTable.findStyle(dxFGroupReader.getString());
                    continue;
                }
                case 11: {
                    this.alignPoint.setX(dxFGroupReader.getDouble());
                    continue;
                }
                case 21: {
                    this.alignPoint.setY(dxFGroupReader.getDouble());
                    continue;
                }
                case 31: {
                    this.alignPoint.setZ(dxFGroupReader.getDouble());
                    continue;
                }
                // Any other code is passed to skip and the loop goes on.
                default: {
                    dxFGroupReader.skip();
                    continue;
                }
            }
        }
        dxFGroupReader.finish();
    }
}
