package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A <code>TRACE</code> entity, defined by four points.
 */
final class TraceEntity extends Entity
{
    /**
     * The group code for the X coordinate of the first point.
     */
    private static final int X1_CODE = 10;
    /**
     * The group code for the Y coordinate of the first point.
     */
    private static final int Y1_CODE = 20;
    /**
     * The group code for the Z coordinate of the first point.
     */
    private static final int Z1_CODE = 30;
    /**
     * The group code for the X coordinate of the second point.
     */
    private static final int X2_CODE = 11;
    /**
     * The group code for the Y coordinate of the second point.
     */
    private static final int Y2_CODE = 21;
    /**
     * The group code for the Z coordinate of the second point.
     */
    private static final int Z2_CODE = 31;
    /**
     * The group code for the X coordinate of the third point.
     */
    private static final int X3_CODE = 12;
    /**
     * The group code for the Y coordinate of the third point.
     */
    private static final int Y3_CODE = 22;
    /**
     * The group code for the Z coordinate of the third point.
     */
    private static final int Z3_CODE = 32;
    /**
     * The group code for the X coordinate of the fourth point.
     */
    private static final int X4_CODE = 13;
    /**
     * The group code for the Y coordinate of the fourth point.
     */
    private static final int Y4_CODE = 23;
    /**
     * The group code for the Z coordinate of the fourth point.
     */
    private static final int Z4_CODE = 33;

    /**
     * The first point of this trace.
     */
    DXFPoint2D point1 = new DXFPoint2D();

    /**
     * The second point of this trace.
     */
    DXFPoint2D point2 = new DXFPoint2D();

    /**
     * The third point of this trace.
     */
    DXFPoint2D point3 = new DXFPoint2D();

    /**
     * The fourth point of this trace.
     */
    DXFPoint2D point4 = new DXFPoint2D();

    /**
     * Construct a blank trace.
     */
    TraceEntity()
    {
        super();
    }

    /**
     * Construct a new trace for a specific DXF file.
     */
    TraceEntity(DxfDocument dxf2)
    {
        super(dxf2);
    }

    /**
     * Get the type of this entity.
     * @return "Trace" for this class.
     */
    @Override
    final String getTypeName()
    {
        return "Trace";
    }

    /**
     * Get the first point.
     */
    final DXFPoint2D getPoint1()
    {
        return point1;
    }

    /**
     * Get the fourth point.
     */
    final DXFPoint2D getPoint4()
    {
        return point4;
    }

    /**
     * Get the second point.
     */
    final DXFPoint2D getPoint2()
    {
        return point2;
    }

    /**
     * Get the third point.
     */
    final DXFPoint2D getPoint3()
    {
        return point3;
    }

    /**
     * Parse the trace data.
     * @param dxf The DXF stream to read from.
     **/
    @Override
    final void parse(DXFGroupReader dxf)
    {
        boolean bExit = false;

        do
        {
            dxf.nextGroup();
            // Common groups go to parseCommon first; codes 1x/2x/3x for x in 0..3 fill the four
            // points.
            if (!parseCommon(dxf))
            {
                switch (dxf.getCode())
                {
                    case Z1_CODE:
                        point1.setZ(dxf.readDouble());
                        break;
                    case Y1_CODE:
                        point1.setY(dxf.readDouble());
                        break;
                    case X1_CODE:
                        point1.setX(dxf.readDouble());
                        break;
                    case Z2_CODE:
                        point2.setZ(dxf.readDouble());
                        break;
                    case Y2_CODE:
                        point2.setY(dxf.readDouble());
                        break;
                    case X2_CODE:
                        point2.setX(dxf.readDouble());
                        break;
                    case Z3_CODE:
                        point3.setZ(dxf.readDouble());
                        break;
                    case Y3_CODE:
                        point3.setY(dxf.readDouble());
                        break;
                    case X3_CODE:
                        point3.setX(dxf.readDouble());
                        break;
                    case Z4_CODE:
                        point4.setZ(dxf.readDouble());
                        break;
                    case Y4_CODE:
                        point4.setY(dxf.readDouble());
                        break;
                    case X4_CODE:
                        point4.setX(dxf.readDouble());
                        break;
                    // Either code ends the trace; the group is pushed back below for the caller.
                    case 9:
                    case 0:
                        bExit = true;
                        break;
                    default:
                        dxf.skip();
                        break;
                }
            }
        } while (!bExit);
        // The ending group belongs to the next item and is returned to the stream.
        dxf.pushBack();
    }
}
