package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A point read from a DXF file; despite the name it also keeps the z coordinate.
 */
final class DXFPoint2D {

    double x;

    double y;

    /**
     * readPoint sets this only from a code 30 tag; otherwise it keeps the 0.0 field default.
     */
    double z;

    final void setX(double x) {
        this.x = x;
    }

    final void setY(double y) {
        this.y = y;
    }

    final void setZ(double z) {
        this.z = z;
    }
}
