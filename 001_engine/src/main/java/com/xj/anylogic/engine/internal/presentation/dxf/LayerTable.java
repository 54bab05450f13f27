package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.ArrayList;

/**
 * The layer table contains <code>Layer</code> objects to describe everything.
 **/
final class LayerTable extends DxfTable
{
    /**
     * The layer definitions.
     */
    ArrayList<Layer> layers = new ArrayList<Layer>();

    /**
     * Default constructor.
     */
    LayerTable()
    {
        super();
    }

    /**
     * Make a new layer table for the passed in DXF document.
     */
    private LayerTable(DxfDocument dxf2)
    {
        super(dxf2);
    }

    /**
     * Find the layer using a name.  This is an inefficient linear search through the
     * layer table.
     * @param name The name of the layer to find.
     * @return The <code>Layer</code> object if found, otherwise a new layer of that name, added to
     * the table.
     */
    final Layer findLayer(String name)
    {
        // The default layer is checked first and returned without searching the table; a null name
        // throws here.
        if (name.equals(Layer.defaultLayer.name))
        {
            return Layer.defaultLayer;
        }

        for (int i = 0; i < layers.size(); i++)
        {
            Layer layer = layers.get(i);
            // Names match exactly, case included; with duplicate names the first one added wins.
            if (layer.name.compareTo(name) == 0)
            {
                return layer;
            }
        }
        Layer layer = new Layer(document, name);
        layers.add(layer);
        return layer;
    }

    /**
     * Get a list of all the layers.
     * @return The list of layers in the table.
     */
    final ArrayList<Layer> getLayers()
    {
        return layers;
    }

    /**
     * Convenience function for setting the visible property of a layer.
     * @param name The name of the layer.
     * @param visible <code>true</code> if the layer should be made visible,
     * <code>false</code> if invisible.
     * @see Layer#setVisible
     */
    final void setLayerState(String name, boolean visible)
    {
        findLayer(name).setVisible(visible);
    }

    /**
     * Fill in the layer records from the DXF file.
     * @param dxf The DXF stream to read from.
     **/
    @Override
    final void parse(DXFGroupReader dxf)
    {
        do
        {
            dxf.nextGroup();
            // Code 0 with marker 35 ends the table; code 0 with marker 32 starts one layer record,
            // which parses its own groups.
            if (dxf.getCode() == 0 && dxf.getMarker() == 35)
            {
                break;
            }
            else if (dxf.getCode() == 0 && dxf.getMarker() == 32)
            {
                Layer layer = new Layer(document);
                layer.parse(dxf);
                layers.add(layer);
            }
            else if (dxf.getCode() != 70)
            {
                dxf.skip();
            }

        } while (true);
    }
}
