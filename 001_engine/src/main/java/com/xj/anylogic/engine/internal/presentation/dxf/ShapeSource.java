/*
 * Supplies a java.awt.Shape outline and whether that outline is closed.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.awt.Shape;

abstract interface ShapeSource {
    public abstract Shape getShape();

    public abstract boolean isClosed();
}
