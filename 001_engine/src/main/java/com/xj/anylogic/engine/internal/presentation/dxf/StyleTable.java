package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class defines a style table in the DXF file.  It is really just a wrapper for
 * <code>TextStyle</code>s.
 */
final class StyleTable extends DxfTable
{
    /**
     * The text styles defined.
     */
    private Vector styles = new Vector();

    /**
     * Construct a blank style table.
     */
    StyleTable()
    {
        super();
    }

    /**
     * Construct a style table for the given DXF document.
     */
    private StyleTable(DxfDocument dxf2)
    {
        super(dxf2);
    }

    /**
     * Find a style based on a name.
     * @param name The name of the style.
     * @return The style if found, <code>null</code> if not.
     */
    final TextStyle findStyle(String name)
    {
        // This is a reference comparison, so only the very same string object matches the default;
        // an equal but separate string falls through to the search.
        if (name == TextStyle.DEFAULT.name)
        {
            return TextStyle.DEFAULT;
        }

        for (Enumeration i = styles.elements(); i.hasMoreElements();)
        {
            TextStyle style = (TextStyle)i.nextElement();
            // Names match exactly, case included; the first matching style wins, and a null name
            // throws once the table is not empty.
            if (style.name.compareTo(name) == 0)
            {
                return style;
            }
        }
        return null;
    }

    /**
     * Get the style table elements.
     * @return An enumeration of the style elements.
     */
    private Enumeration getStyleElements()
    {
        return styles.elements();
    }

    /**
     * Fill in the style table from the DXF file.
     * @param dxf The DXF stream to read from.
     **/
    @Override
    final void parse(DXFGroupReader dxf)
    {
        do
        {
            dxf.nextGroup();
            // Marker 35 ends the table and marker 34 starts one text style record; code 70 is
            // passed over without skip.
            if (dxf.getCode() == 0 && dxf.getMarker() == 35)
            {
                break;
            }
            else if (dxf.getCode() == 0 && dxf.getMarker() == 34)
            {
                TextStyle style = new TextStyle(document);
                style.parse(dxf);
                styles.addElement(style);
            }
            else if (dxf.getCode() != 70)
            {
                dxf.skip();
            }

        } while (true);
    }
}
