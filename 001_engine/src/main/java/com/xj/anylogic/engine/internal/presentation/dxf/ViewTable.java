package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads the records of this table into a list without interpreting them further.
 */

final class ViewTable extends DxfTable
{
    /**
     * The record list.
     */
    private Vector records;

    /**
     * Default constructor.
     */
    ViewTable()
    {
        super();
        records = new Vector();
    }

    /**
     * Make a new table for the passed in DXF document.
     */
    private ViewTable(DxfDocument dxf2)
    {
        super(dxf2);
        records = new Vector();
    }

    /**
     * Get the list of records.
     * @return The list of records.
     */
    private Enumeration getRecords()
    {
        return records.elements();
    }

    /**
     * Parse the table.
     * @param dxf The DXF stream to read from.
     **/
    @Override
    final void parse(DXFGroupReader dxf)
    {
        do
        {
            dxf.nextGroup();
            // Marker 35 ends the table and marker 38 starts one record, kept in file order; code
            // 70 is passed over without skip.
            if (dxf.getCode() == 0 && dxf.getMarker() == 35)
            {
                break;
            }
            else if (dxf.getCode() == 0 && dxf.getMarker() == 38)
            {
                ViewportRecord d = new ViewportRecord(document);
                d.parse(dxf);
                records.addElement(d);
            }
            else if (dxf.getCode() != 70)
            {
                dxf.skip();
            }

        } while (true);
    }
}
