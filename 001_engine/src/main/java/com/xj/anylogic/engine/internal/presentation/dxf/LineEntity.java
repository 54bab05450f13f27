/*
 * Represents a straight segment from start to end, both filled from group codes by parse. The
 * bound getters work out the box from the two endpoints' x and y on every call, store the result
 * in the min/max fields and return it. Those fields therefore hold only what the last getter call
 * set, and z coordinates are read but play no part in bounds.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

final class LineEntity extends Entity
{
    /**
     * Package-visible and also read through getStartX, getEndX and the like; they are the only
     * data the bounds depend on.
     */
    DXFPoint2D start;
    DXFPoint2D end;
    private double maxX;
    private double maxY;
    private double minX;
    private double minY;

    /**
     * Sets initial bounds from the two freshly made points, cut to whole numbers by the int casts,
     * and the bound getters later overwrite them with exact values; the second constructor leaves
     * them at zero until a getter runs.
     */
    LineEntity() {
        this.start = new DXFPoint2D();
        this.end = new DXFPoint2D();
        if (this.start.y < this.end.y) {
            this.minY = (int)(this.start).y;
            this.maxY = (int)(this.end).y;
        }
        else {
            this.minY = (int)(this.end).y;
            this.maxY = (int)(this.start).y;
        }
        if (this.start.x < this.end.x) {
            this.minX = (int)(this.start).x;
            this.maxX = (int)(this.end).x;
        }
        else {
            this.minX = (int)(this.end).x;
            this.maxX = (int)(this.start).x;
        }
    }

    LineEntity(final DxfDocument document) {
        super(document);
        this.start = new DXFPoint2D();
        this.end = new DXFPoint2D();
    }

    private DXFPoint2D getEnd() {
        return this.end;
    }

    final double getEndX() {
        return this.end.x;
    }

    final double getEndY() {
        return this.end.y;
    }

    @Override
    final String getTypeName() {
        return "Line";
    }

    private DXFPoint2D getStart() {
        return this.start;
    }

    final double getStartX() {
        return this.start.x;
    }

    final double getStartY() {
        return this.start.y;
    }

    @Override
    final double getMinX2() {
        // Ties take the end point's value, which is the same number. Example: start.x 5 and end.x
        // 2 give 2.
        if (this.start.x < this.end.x) {
            this.minX = this.start.x;
        }
        else {
            this.minX = (this.end).x;
        }
        return this.minX;
    }

    @Override
    final double getMinY2() {
        if (this.start.y < this.end.y) {
            this.minY = this.start.y;
        }
        else {
            this.minY = (this.end).y;
        }
        return this.minY;
    }

    @Override
    final double getMaxX2() {
        // Uses > so that, as with the minimum, equal coordinates fall through to end.
        if (this.start.x > this.end.x) {
            this.maxX = this.start.x;
        }
        else {
            this.maxX = (this.end).x;
        }
        return this.maxX;
    }

    @Override
    final double getMaxY2() {
        if (this.start.y > this.end.y) {
            this.maxY = this.start.y;
        }
        else {
            this.maxY = (this.end).y;
        }
        return this.maxY;
    }

    @Override
    final void parse(final DXFGroupReader dxFGroupReader) {
        boolean b = false;
        while (!b) {
            dxFGroupReader.nextGroup();
            // Groups that parseCommon consumes never reach the switch; codes 0 and 9 stop the
            // loop, 10/20/30 fill start, 11/21/31 fill end, and other codes are skipped.
            if (this.parseCommon(dxFGroupReader)) {
                continue;
            }
            switch (dxFGroupReader.getCode()) {
                case 0: {
                    b = true;
                    continue;
                }
                case 9: {
                    b = true;
                    continue;
                }
                case 10: {
                    this.start.setX(dxFGroupReader.getDouble());
                    continue;
                }
                case 20: {
                    this.start.setY(dxFGroupReader.getDouble());
                    continue;
                }
                case 30: {
                    this.start.setZ(dxFGroupReader.getDouble());
                    continue;
                }
                case 11: {
                    this.end.setX(dxFGroupReader.getDouble());
                    continue;
                }
                case 21: {
                    this.end.setY(dxFGroupReader.getDouble());
                    continue;
                }
                case 31: {
                    this.end.setZ(dxFGroupReader.getDouble());
                    continue;
                }
                default: {
                    dxFGroupReader.skip();
                    continue;
                }
            }
        }
        dxFGroupReader.finish();
    }
}
