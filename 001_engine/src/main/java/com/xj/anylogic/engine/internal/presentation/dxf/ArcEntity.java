package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * This defines an <code>ArcEntity</code> in the DXF file.
 * <b>Warning:</b> this class is incomplete. It still needs to correctly interpret the OCS.
 */

final class ArcEntity extends Entity
{
    /**
     * The radius of the arc.
     */
    double radius = 0.0;
    /**
     * The start angle of the arc.
     */
    double startAngle = 0.0;
    /**
     * The end angle of the arc.
     */
    double endAngle = 0.0;
    /**
     * The center of the arc.
     */
    DXFPoint2D center = new DXFPoint2D();

    /**
     * The group code for the center X value.
     */
    private static final int X_CODE = 10;
    /**
     * The group code for the center Y value.
     */
    private static final int Y_CODE = 20;
    /**
     * The group code for the center Z value.
     */
    private static final int Z_CODE = 30;
    /**
     * The group code for the radius.
     */
    private static final int RADIUS_CODE = 40;
    /**
     * The group code for the start angle.
     */
    private static final int START_ANGLE_CODE = 50;
    /**
     * The group code for the end angle.
     */
    private static final int END_ANGLE_CODE = 51;

    /**
     * Construct an empty arc.
     */
    public ArcEntity()
    {
        super();
    }

    /**
     * Construct an arc for the given DXF file.
     */
    ArcEntity(DxfDocument dxf2)
    {
        super(dxf2);
    }

    /**
     * Get the center of this arc.
     * @return The center of this arc.
     */
    private DXFPoint2D getCenter()
    {
        return center;
    }

    /**
     * Get the center X value of this arc.
     */
    final double getCenterX()
    {
        return center.x;
    }

    /**
     * Get the center Y value of this arc.
     */
    final double getCenterY()
    {
        return center.y;
    }

    /**
     * Get the end angle for this arc.
     */
    final double getEndAngle()
    {
        return endAngle;
    }

    /**
     * Get the type of this entity.
     * @return "Arc" for this class.
     */
    @Override
    final String getTypeName()
    {
        return "Arc";
    }

    /**
     * Get the radius of this arc.
     */
    final double getRadius()
    {
        return radius;
    }

    /**
     * Get the start angle for this arc.
     */
    final double getStartAngle()
    {
        return startAngle;
    }

    /**
     * Get the X value of the left side of the bounding box for this arc.
     * @return The x value of the left side of the bounding box.
     */
    @Override
    final double getMinX2()
    {
        // The bounds cover the whole circle, not just the swept arc, so a short arc gets the full
        // 2r by 2r box; radius 5 at (1, 1) gives x from -4 to 6.
        return center.x - radius;
    }

    /**
     * Get the Y value of the bottom of the bounding box.
     * @return The Y value of the bottom of the bounding box.
     */
    @Override
    final double getMinY2()
    {
        return center.y - radius;
    }

    /**
     * Get the X value of the right side of the bounding box for this arc.
     * @return The X value of the right side of the bounding box.
     */
    @Override
    final double getMaxX2()
    {
        return center.x + radius;
    }

    /**
     * Get the Y value of the top of the bounding box.
     * @return The Y value of the top of the bounding box.
     */
    @Override
    final double getMaxY2()
    {
        return center.y + radius;
    }

    /**
     * Reads groups until code 0 or 9, after parseCommon has taken the shared ones, then pushes
     * that group back for the caller.
     */
    @Override
    final void parse(DXFGroupReader dxf)
    {
        boolean bExit = false;

        do
        {
            dxf.nextGroup();
            if (!parseCommon(dxf))
            {
                switch (dxf.getCode())
                {
                    case Z_CODE:
                        center.setZ(dxf.readDouble());
                        break;
                    case Y_CODE:
                        center.setY(dxf.readDouble());
                        break;
                    // The angles are stored as read, with no conversion or normalising, so any
                    // ordering of start and end is kept.
                    case RADIUS_CODE:
                        radius = dxf.readDouble();
                        break;
                    case START_ANGLE_CODE:
                        startAngle = dxf.readDouble();
                        break;
                    case END_ANGLE_CODE:
                        endAngle = dxf.readDouble();
                        break;
                    case X_CODE:
                        center.setX(dxf.readDouble());
                        break;
                    case 0:
                    case 9:
                        bExit = true;
                        break;
                    default:
                        dxf.skip();
                        break;
                }
            }
        } while (!bExit);
        // The ending group belongs to the next item and is returned to the stream for the caller.
        dxf.pushBack();
    }
}
