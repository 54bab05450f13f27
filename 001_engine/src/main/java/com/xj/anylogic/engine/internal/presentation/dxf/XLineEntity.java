package com.xj.anylogic.engine.internal.presentation.dxf;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 * An <code>XLineEntity</code> entity defines a construction line in the DXF file,
 * which is infinite in length.
 */
class XLineEntity extends BoundedEntity
{
    DXFPoint2D basePoint = new DXFPoint2D();
    DXFPoint2D direction = new DXFPoint2D();

    private static final int START_X_CODE = 10,
        START_Y_CODE = 20,
        END_X_CODE = 11,
        END_Y_CODE = 21;

    /**
     * Construct a blank line entity.
     */
    public XLineEntity()
    {
        super();
    }

    /**
     * Construct a new blank line entity for the given DXF document.
     */
    public XLineEntity(DxfDocument owner)
    {
        super(owner);
    }

    /**
     * Get the type of this entity.
     * @return "XLine" for this class.
     */
    @Override
    String getTypeName()
    {
        return "XLine";
    }

    /**
     * Get a shape representing this entity.
     */
    @Override
    public Shape getShape()
    {
        // An XLine is unbounded, so it is drawn as a segment reaching 10000 direction lengths each
        // way; with direction (1, 0) that is x from -10000 to 10000 before translation.
        Line2D.Double line = new Line2D.Double();
        line.setLine(-direction.x * 10000, -direction.y * 10000, direction.x * 10000,
            direction.y * 10000);

        // The segment is built around the origin and then moved, so the base point is the midpoint
        // of the drawn segment.
        AffineTransform trans = new AffineTransform();
        trans.translate(basePoint.x, basePoint.y);

        return trans.createTransformedShape(line);
    }

    /**
     * Parse a group from the DXF file.
     * @param dxf The DXF stream.
     * @return Always <code>false</code>.
     */
    @Override
    public final boolean parseTag(DXFGroupReader dxf)
    {
        // Codes 10/20 fill the base point and 11/21 the direction; anything else is ignored here.
        switch (dxf.getCode())
        {
            case START_X_CODE:
                basePoint.setX(dxf.readDouble());
                break;
            case END_X_CODE:
                direction.setX(dxf.readDouble());
                break;
            case START_Y_CODE:
                basePoint.setY(dxf.readDouble());
                break;
            case END_Y_CODE:
                direction.setY(dxf.readDouble());
                break;
        }

        // Returning false keeps the caller reading groups; the end of the entity is found by the
        // caller on code 0 or 9.
        return false;
    }

    /**
     * All construction lines are open.
     * @return <code>false</code>.
     */
    @Override
    public final boolean isClosed()
    {
        return false;
    }

    /**
     * Set the direction of this construction line extruded from the base point.  It is set as a
     * 2D point, as the direction vector for the X and Y directions.  It is not a full 2D vector.
     * @param extrusion Direction of this line extruded from the base point.
     * @see #getBasePoint
     */
    private void setDirection(DXFPoint2D extrusion)
    {
        // The passed point is stored by reference, not copied, so later changes to it change this
        // line.
        this.direction = extrusion;
    }

    /**
     * Get the direction of this construction line extruded from the base point.  It is set as a
     * 2D point, as the direction vector for the X and Y directions.  It is not a full 2D vector.
     * @return Direction of this line extruded from the base point.
     * @see #getBasePoint
     */
    public final DXFPoint2D getDirection()
    {
        return direction;
    }

    /**
     * Set the base point for this construction line.
     * @param basePoint The base point for this line.
     */
    private void setBasePoint(DXFPoint2D basePoint)
    {
        this.basePoint = basePoint;
    }

    /**
     * Get the base point for this construction line.
     * @return The base point for this line.
     */
    public final DXFPoint2D getBasePoint()
    {
        return basePoint;
    }
}
