package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * A record made of three points; it only reads the points and keeps them.
 */
final class ThreePointEntity extends SymbolTableRecord
{
    /**
     * the group code for the first point X position
     */
    private static final int X1_CODE = 10;
    /**
     * the group code for the first point Y position
     */
    private static final int Y1_CODE = 20;
    /**
     * the group code for the first point Z position
     */
    private static final int Z1_CODE = 30;
    /**
     * the group code for the second point X position
     */
    private static final int X2_CODE = 11;
    /**
     * the group code for the second point Y position
     */
    private static final int Y2_CODE = 21;
    /**
     * the group code for the second point Z position
     */
    private static final int Z2_CODE = 31;
    /**
     * the group code for the third point X position
     */
    private static final int X3_CODE = 12;
    /**
     * the group code for the third point Y position
     */
    private static final int Y3_CODE = 22;
    /**
     * the group code for the third point Z position
     */
    private static final int Z3_CODE = 32;

    /**
     * First point (10/20/30)
     */
    private DXFPoint2D point1;

    /**
     * Second point (11/21/31)
     */
    private DXFPoint2D point2;

    /**
     * Third point (12/22/32)
     */
    private DXFPoint2D point3;

    /**
     * Default constructor.
     */
    ThreePointEntity()
    {
        super();
        point1 = new DXFPoint2D();
        point2 = new DXFPoint2D();
        point3 = new DXFPoint2D();
    }

    /**
     * Make a new three point record for the DXF document.
     */
    ThreePointEntity(DxfDocument dxf2)
    {
        super(dxf2);
        point1 = new DXFPoint2D();
        point2 = new DXFPoint2D();
        point3 = new DXFPoint2D();
    }

    /**
     * Get the first point.
     * @return The first point.
     */
    private DXFPoint2D getPoint1()
    {
        return point1;
    }

    /**
     * Get the second point.
     * @return The second point.
     */
    private DXFPoint2D getPoint2()
    {
        return point2;
    }

    /**
     * Get the third point.
     * @return The third point.
     */
    private DXFPoint2D getPoint3()
    {
        return point3;
    }

    /**
     * Parse the three point record.
     * @param dxf The DXF stream to read from.
     **/
    @Override
    final void parse(DXFGroupReader dxf)
    {
        boolean bExit = false;

        do
        {
            dxf.nextGroup();
            // Name and flags groups are taken by parseTag first, so codes 2 and 70 never reach
            // this switch.
            if (!parseTag(dxf))
            {
                switch (dxf.getCode())
                {
                    case Z1_CODE:
                        point1.setZ(dxf.readDouble());
                        break;
                    case X1_CODE:
                        point1.setX(dxf.readDouble());
                        break;
                    case Y1_CODE:
                        point1.setY(dxf.readDouble());
                        break;
                    case Z2_CODE:
                        point2.setZ(dxf.readDouble());
                        break;
                    case X2_CODE:
                        point2.setX(dxf.readDouble());
                        break;
                    case Y2_CODE:
                        point2.setY(dxf.readDouble());
                        break;
                    case Z3_CODE:
                        point3.setZ(dxf.readDouble());
                        break;
                    case X3_CODE:
                        point3.setX(dxf.readDouble());
                        break;
                    case Y3_CODE:
                        point3.setY(dxf.readDouble());
                        break;
                    // Only code 0 ends this record; code 9 is skipped like any unknown group.
                    case 0:
                        bExit = true;
                        break;
                    default:
                        dxf.skip();
                        break;
                }
            }
        } while (!bExit);
        // The ending group is pushed back so the table parser sees the next record or the table
        // end.
        dxf.pushBack();
    }
}
