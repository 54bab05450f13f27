/*
 * Gives entities that can build a shape their bounding box: each of the four bound getters calls
 * getShape again and reads the matching edge of its getBounds rectangle. isClosed answers true
 * unless a subclass overrides it, and subclasses must supply parseTag.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

abstract class BoundedEntity extends Entity implements ShapeSource
{
    public BoundedEntity(final DxfDocument document) {
        super(document);
    }

    public BoundedEntity() {
    }

    @Override
    protected final double getMaxX2() {
        return this.getShape().getBounds().getMaxX();
    }

    @Override
    protected final double getMaxY2() {
        return this.getShape().getBounds().getMaxY();
    }

    @Override
    protected final double getMinX2() {
        return this.getShape().getBounds().getMinX();
    }

    @Override
    protected final double getMinY2() {
        return this.getShape().getBounds().getMinY();
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public abstract boolean parseTag(final DXFGroupReader p0);
}
