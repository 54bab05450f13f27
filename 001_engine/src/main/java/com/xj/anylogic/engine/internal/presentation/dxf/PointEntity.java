package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * This defines a <code>POINT</code> entity, which is simply a point in space in the DXF file.
 * <b>Warning:</b> this class is incomplete. It still needs to correctly interpret the OCS.
 */

final class PointEntity extends Entity
{
    /**
     * Cached X point value.
     */
    double x = 0.0;
    /**
     * Cached Y value.
     */
    double y = 0.0;
    /**
     * Cached Z value.
     */
    private double z = 0.0;
    /**
     * Cached angle value.
     */
    private double angle = 0.0;

    /**
     * The group code for the X axis.
     */
    private static final int X_CODE = 10;
    /**
     * The group code for the Y axis.
     */
    private static final int Y_CODE = 20;
    /**
     * The group code for the Z axis.
     */
    private static final int Z_CODE = 30;
    /**
     * The group code for the angle.
     */
    private static final int ANGLE_CODE = 50;

    /**
     * Construct an empty point.
     */
    PointEntity()
    {
        super();
    }

    /**
     * Construct a new point from the given DXF document.
     * @param dxf2 The DXF document.
     */
    PointEntity(DxfDocument dxf2)
    {
        super(dxf2);
    }

    /**
     * Get the angle of this point.
     * @return The angle of this point.
     */
    private double getAngle()
    {
        return angle;
    }

    /**
     * Get the type of this entity.
     * @return "Point" for this class.
     */
    @Override
    final String getTypeName()
    {
        return "Point";
    }

    /**
     * Get the X value of this point.
     */
    final double getX()
    {
        return x;
    }

    /**
     * Get the Y value of this point.
     */
    final double getY()
    {
        return y;
    }

    /**
     * Get the Z value of this point.
     */
    private double getZ()
    {
        return z;
    }

    /**
     * Parse the entity from the given data stream.
     * @param dxf The DXF stream.
     **/
    @Override
    final void parse(DXFGroupReader dxf)
    {
        // The loop ends at the first group with code 0 or 9, the start of the next entity or
        // header variable; any other code not taken by parseCommon is stored or skipped.
        boolean bExit = false;

        do
        {
            dxf.nextGroup();
            // Common groups such as layer, color and extrusion go first, so the codes in the
            // switch only see what parseCommon declined.
            if (!parseCommon(dxf))
            {
                switch (dxf.getCode())
                {
                    case Z_CODE:
                        z = dxf.readDouble();
                        break;
                    case Y_CODE:
                        y = dxf.readDouble();
                        break;
                    case ANGLE_CODE:
                        angle = dxf.readDouble();
                        break;
                    case X_CODE:
                        x = dxf.readDouble();
                        break;
                    // Either code belongs to whatever follows this point, so it is not consumed
                    // here.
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
        // Pushing the terminating group back lets the caller read it as the start of the next
        // item; without this the following entity would lose its first group.
        dxf.pushBack();
    }
}
