package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * The TABLES section of a DXF file contains a number of tables, such as the layer table,
 * the style table, etc.  This class wraps them all up in one structure.
 */
final class TablesSection extends AbstractEntity
{
    /**
     * A list of linetypes used in the DXF file.
     */
    LinetypeTable linetypeTable = new LinetypeTable();
    /**
     * The layer table.
     */
    LayerTable layerTable = new LayerTable();
    /**
     * The style table.
     */
    StyleTable styleTable = new StyleTable();

    /**
     * The app ID table.
     */
    private AppIdTable appIdTable = new AppIdTable();

    /**
     * The dimension style table.
     */
    private DimStyleTable dimStyleTable = new DimStyleTable();

    /**
     * The viewport table.
     */
    private ViewTable vportTable = new ViewTable();

    /**
     * Create a new table section.
     */
    TablesSection()
    {
    }

    /**
     * Create a new section for the given DXF document.  The new tables have to be set to the
     * document as well.
     * @param dxf2 The document to attach to.
     */
    TablesSection(DxfDocument dxf2)
    {
        // The tables are created as fields before this runs without a document, so each must be
        // pointed at the document here or their records would parse without it.
        super(dxf2);
        linetypeTable.setDocument(dxf2);
        layerTable.setDocument(dxf2);
        styleTable.setDocument(dxf2);
        appIdTable.setDocument(dxf2);
        dimStyleTable.setDocument(dxf2);
        vportTable.setDocument(dxf2);
    }

    /**
     * Get the layer table.
     * @return The layer table.
     */
    final LayerTable getLayers()
    {
        return layerTable;
    }

    /**
     * Get the linetype table.
     * @return The linetype table.
     */
    final LinetypeTable getLinetypes()
    {
        return linetypeTable;
    }

    /**
     * Get the text style table.
     * @return The text style table.
     */
    final StyleTable getStyles()
    {
        return styleTable;
    }

    /**
     * Get the app ID table.
     * @return The app ID table.
     */
    private AppIdTable getAppIds()
    {
        return appIdTable;
    }

    /**
     * Get the dimension style table.
     * @return The dimension style table.
     */
    private DimStyleTable getDimStyles()
    {
        return dimStyleTable;
    }

    /**
     * Get the viewport table.
     * @return The viewport table.
     */
    private ViewTable getVports()
    {
        return vportTable;
    }

    @Override
    final void parse(DXFGroupReader dxf)
    {
        boolean done = false;
        do
        {
            dxf.nextGroup();
            // A code 0 group with marker 2 ends the section and marker 7 is passed over; a code 2
            // group names the table and its marker picks the table parser.
            switch (dxf.getCode())
            {
                case 0:
                    switch (dxf.getMarker())
                    {
                        case 7:
                            break;
                        case 2:
                            done = true;
                            break;
                        default:
                            dxf.skip();
                            break;
                    }
                    break;
                case 2:
                {
                    switch (dxf.getMarker())
                    {
                        case 32:
                            layerTable.parse(dxf);
                            break;
                        case 34:
                            styleTable.parse(dxf);
                            break;
                        case 33:
                            linetypeTable.parse(dxf);
                            break;
                        case 39:
                            appIdTable.parse(dxf);
                            break;
                        case 37:
                            dimStyleTable.parse(dxf);
                            break;
                        case 38:
                            vportTable.parse(dxf);
                            break;
                        // Unknown table names are skipped one group at a time; their records are
                        // then read by this loop and skipped too.
                        default:
                            dxf.skip();
                            break;
                    }
                    break;
                }
                default:
                {
                    dxf.skip();
                    break;
                }
            }
        } while (!done);
    }
}
