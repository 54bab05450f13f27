package com.xj.anylogic.engine.internal.presentation.dxf;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 * The <code>RayEntity</code> is a subclass of <code>XLineEntity</code> that defines a single
 * direction line.  It is similar to the <code>XLineEntity</code>, but is only infinite in one
 * direction.
 */
final class RayEntity extends XLineEntity
{
    /**
     * Construct a ray for the given DXF document.
     */
    public RayEntity(DxfDocument dxf2)
    {
        super(dxf2);
    }

    /**
     * Get the type of this entity.
     * @return "Ray" for this class.
     */
    @Override
    final String getTypeName()
    {
        return "Ray";
    }

    /**
     * Get a shape representing this entity.
     */
    @Override
    public final Shape getShape()
    {
        // The ray starts at the base point and reaches 10000 direction lengths one way; with
        // direction (0, 1) it ends 10000 above the base point.
        Line2D.Double line = new Line2D.Double();
        double scale = 10000.0;
        line.setLine(0, 0, direction.x * scale, direction.y * scale);

        AffineTransform trans = new AffineTransform();
        trans.translate(basePoint.x, basePoint.y);

        return trans.createTransformedShape(line);
    }
}
