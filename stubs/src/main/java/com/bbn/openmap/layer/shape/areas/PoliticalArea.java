/*
 * Stand-in for the political area class of the OpenMap GIS toolkit, which no registry serves.
 * Written from its caller (the engine's PoliticalAreaHandler): a
 * named area with a key, made of the graphics of the records that share the key.
 */
package com.bbn.openmap.layer.shape.areas;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

public class PoliticalArea {

    private final String name;
    private final String key;
    private final OMGraphicList graphics = new OMGraphicList();

    public PoliticalArea(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public void addGraphic(OMGraphic graphic) {
        graphics.add(graphic);
    }
}
