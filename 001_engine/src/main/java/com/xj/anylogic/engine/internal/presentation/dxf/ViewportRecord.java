/*
 * Stores one viewport table record read from a DXF stream. parse reads groups until one with code
 * 0, offering each to parseTag first and then writing the value into the field for its code. It
 * uses getDouble for codes 10 to 51 and getInt for 71 to 78, skips other codes, and finally calls
 * finish on the reader. Everything else is private getters and bit or non-zero tests on the stored
 * ints.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * Viewport (VPORT) record; parse keeps each group value in its own field, with defaults of zero.
 */
final class ViewportRecord extends SymbolTableRecord
{
    /**
     * Codes 14/24 and 15/25 land in these four plain doubles, not in point objects like the other
     * coordinate pairs.
     */
    private double point4X;
    private double point4Y;
    private double point5X;
    private double point5Y;
    /**
     * value40 to value44 hold codes 40 to 44, and value50 and value51 hold codes 50 and 51.
     */
    private double value40;
    private double value41;
    private double value42;
    private double value43;
    private double value44;
    private double value50;
    private double value51;
    /**
     * Read from code 71; the isFlag helpers each test one bit, and isFlagsZero tests the whole
     * value.
     */
    private int flags;
    /**
     * Read from code 72; value73 to value78 below come from codes 73 to 78.
     */
    private int type;
    private int value73;
    private int value74;
    private int value75;
    private int value76;
    private int value77;
    private int value78;
    /**
     * point0 to point3 get only x and y (codes 10–13 and 20–23), while point6 and point7 also get
     * z from codes 36 and 37.
     */
    private DXFPoint2D point0;
    private DXFPoint2D point1;
    private DXFPoint2D point2;
    private DXFPoint2D point3;
    private DXFPoint2D point6;
    private DXFPoint2D point7;

    /**
     * Sets every number to zero and gives each point its own DXFPoint2D; the document constructor
     * repeats this after passing the document to the superclass, so keep both lists the same.
     */
    ViewportRecord() {
        this.point4X = 0.0;
        this.point4Y = 0.0;
        this.point5X = 0.0;
        this.point5Y = 0.0;
        this.value40  = 0.0;
        this.value41  = 0.0;
        this.value42  = 0.0;
        this.value43  = 0.0;
        this.value44  = 0.0;
        this.value50  = 0.0;
        this.value51  = 0.0;
        this.flags   = 0;
        this.type    = 0;
        this.value73  = 0;
        this.value74  = 0;
        this.value75  = 0;
        this.value76  = 0;
        this.value77  = 0;
        this.value78  = 0;
        this.point0  = new DXFPoint2D();
        this.point1  = new DXFPoint2D();
        this.point2  = new DXFPoint2D();
        this.point3  = new DXFPoint2D();
        this.point6  = new DXFPoint2D();
        this.point7  = new DXFPoint2D();
    }

    ViewportRecord(final DxfDocument document) {
        super(document);
        this.point4X = 0.0;
        this.point4Y = 0.0;
        this.point5X = 0.0;
        this.point5Y = 0.0;
        this.value40  = 0.0;
        this.value41  = 0.0;
        this.value42  = 0.0;
        this.value43  = 0.0;
        this.value44  = 0.0;
        this.value50  = 0.0;
        this.value51  = 0.0;
        this.flags   = 0;
        this.type    = 0;
        this.value73  = 0;
        this.value74  = 0;
        this.value75  = 0;
        this.value76  = 0;
        this.value77  = 0;
        this.value78  = 0;
        this.point0  = new DXFPoint2D();
        this.point1  = new DXFPoint2D();
        this.point2  = new DXFPoint2D();
        this.point3  = new DXFPoint2D();
        this.point6  = new DXFPoint2D();
        this.point7  = new DXFPoint2D();
    }

    /**
     * These getters and the tests below are private and only read stored fields; none of them
     * starts parsing.
     */
    private double getValue41() {
        return this.value41;
    }

    private double getValue44() {
        return this.value44;
    }

    private int getType() {
        return this.type;
    }

    private double getValue43() {
        return this.value43;
    }

    private double getPoint5X() {
        return this.point5X;
    }

    private double getPoint5Y() {
        return this.point5Y;
    }

    /**
     * Point getters return the stored object itself, so a caller that changes it changes this
     * record.
     */
    private DXFPoint2D getPoint0() {
        return this.point0;
    }

    private double getValue42() {
        return this.value42;
    }

    private DXFPoint2D getPoint1() {
        return this.point1;
    }

    private DXFPoint2D getPoint3() {
        return this.point3;
    }

    private int getValue78() {
        return this.value78;
    }

    private double getValue50() {
        return this.value50;
    }

    private double getPoint4X() {
        return this.point4X;
    }

    private double getPoint4Y() {
        return this.point4Y;
    }

    private int getValue77() {
        return this.value77;
    }

    private int getValue74() {
        return this.value74;
    }

    private DXFPoint2D getPoint2() {
        return this.point2;
    }

    private DXFPoint2D getPoint6() {
        return this.point6;
    }

    private double getValue40() {
        return this.value40;
    }

    private DXFPoint2D getPoint7() {
        return this.point7;
    }

    private double getValue51() {
        return this.value51;
    }

    /**
     * Example: flags = 0x13 (19) makes isFlag1Set, isFlag2Set and isFlag16Set true, and isFlag4Set
     * and isFlag8Set false.
     */
    private boolean isFlag4Set() {
        return (this.flags & 0x4) == 0x4;
    }

    /**
     * @return true if all flags are zero
     */
    private boolean isFlagsZero() {
        return this.flags == 0;
    }

    /**
     * Any non-zero value counts as set, negatives included; the same holds for value75 and
     * value76.
     */
    private boolean isValue73Set() {
        return this.value73 != 0;
    }

    private boolean isFlag2Set() {
        return (this.flags & 0x2) == 0x2;
    }

    private boolean isFlag16Set() {
        return (this.flags & 0x10) == 0x10;
    }

    private boolean isValue76Set() {
        return this.value76 != 0;
    }

    private boolean isFlag1Set() {
        return (this.flags & 0x1) == 0x1;
    }

    private boolean isValue75Set() {
        return this.value75 != 0;
    }

    private boolean isFlag8Set() {
        return (this.flags & 0x8) == 0x8;
    }

    @Override
    final void parse(final DXFGroupReader dxFGroupReader) {
        // b turns true only on code 0; until then each pass reads exactly one group.
        boolean b = false;
        while (!b) {
            dxFGroupReader.nextGroup();
            // Groups that parseTag consumes never reach the switch.
            if (this.parseTag(dxFGroupReader)) {
                continue;
            }
            switch (dxFGroupReader.getCode()) {
                // Only code 0 ends the record; a code 9 group, which ends entity parsing in the
                // entity classes, lands in default here and is skipped.
                case 0: {
                    b = true;
                    continue;
                }
                // Each coordinate arrives as its own group, so a point can be partly set when only
                // one of its codes appears; the other coordinate keeps whatever its DXFPoint2D
                // started with.
                case 10: {
                    this.point0.setX(dxFGroupReader.getDouble());
                    continue;
                }
                case 20: {
                    this.point0.setY(dxFGroupReader.getDouble());
                    continue;
                }
                case 11: {
                    this.point1.setX(dxFGroupReader.getDouble());
                    continue;
                }
                case 21: {
                    this.point1.setY(dxFGroupReader.getDouble());
                    continue;
                }
                case 12: {
                    this.point2.setX(dxFGroupReader.getDouble());
                    continue;
                }
                case 22: {
                    this.point2.setY(dxFGroupReader.getDouble());
                    continue;
                }
                case 13: {
                    this.point3.setX(dxFGroupReader.getDouble());
                    continue;
                }
                case 23: {
                    this.point3.setY(dxFGroupReader.getDouble());
                    continue;
                }
                // A repeated code overwrites the earlier value, here and in every other case.
                case 14: {
                    this.point4X = dxFGroupReader.getDouble();
                    continue;
                }
                case 24: {
                    this.point4Y = dxFGroupReader.getDouble();
                    continue;
                }
                case 15: {
                    this.point5X = dxFGroupReader.getDouble();
                    continue;
                }
                case 25: {
                    this.point5Y = dxFGroupReader.getDouble();
                    continue;
                }
                case 16: {
                    this.point6.setX(dxFGroupReader.getDouble());
                    continue;
                }
                case 26: {
                    this.point6.setY(dxFGroupReader.getDouble());
                    continue;
                }
                // Only point6 and point7 take a z coordinate; codes 30 to 33 are not matched and
                // fall to default.
                case 36: {
                    this.point6.setZ(dxFGroupReader.getDouble());
                    continue;
                }
                case 17: {
                    this.point7.setX(dxFGroupReader.getDouble());
                    continue;
                }
                case 27: {
                    this.point7.setY(dxFGroupReader.getDouble());
                    continue;
                }
                case 37: {
                    this.point7.setZ(dxFGroupReader.getDouble());
                    continue;
                }
                // The real-valued codes 40–44, 50 and 51 map one to one onto the valueNN fields.
                case 40: {
                    this.value40 = dxFGroupReader.getDouble();
                    continue;
                }
                case 41: {
                    this.value41 = dxFGroupReader.getDouble();
                    continue;
                }
                case 42: {
                    this.value42 = dxFGroupReader.getDouble();
                    continue;
                }
                case 43: {
                    this.value43 = dxFGroupReader.getDouble();
                    continue;
                }
                case 44: {
                    this.value44 = dxFGroupReader.getDouble();
                    continue;
                }
                case 50: {
                    this.value50 = dxFGroupReader.getDouble();
                    continue;
                }
                case 51: {
                    this.value51 = dxFGroupReader.getDouble();
                    continue;
                }
                // Integer codes start at 71; a code 70 group reaches default and is skipped unless
                // parseTag consumed it first.
                case 71: {
                    this.flags = dxFGroupReader.getInt();
                    continue;
                }
                // type takes any int from code 72; no range is checked.
                case 72: {
                    this.type = dxFGroupReader.getInt();
                    continue;
                }
                case 73: {
                    this.value73 = dxFGroupReader.getInt();
                    continue;
                }
                case 74: {
                    this.value74 = dxFGroupReader.getInt();
                    continue;
                }
                // value75 and value76 back isValue75Set and isValue76Set, while value74, value77
                // and value78 have only getters.
                case 75: {
                    this.value75 = dxFGroupReader.getInt();
                    continue;
                }
                case 76: {
                    this.value76 = dxFGroupReader.getInt();
                    continue;
                }
                case 77: {
                    this.value77 = dxFGroupReader.getInt();
                    continue;
                }
                case 78: {
                    this.value78 = dxFGroupReader.getInt();
                    continue;
                }
                // Unlisted codes are skipped and the loop goes on to the next group.
                default: {
                    dxFGroupReader.skip();
                    continue;
                }
            }
        }
        // Called once the terminating code 0 group has been read.
        dxFGroupReader.finish();
    }
}
