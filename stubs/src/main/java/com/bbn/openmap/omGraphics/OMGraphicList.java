/*
 * Stand-in for the graphic list class of the OpenMap GIS toolkit, which no registry serves.
 * Written from its callers (the engine's PoliticalAreaHandler).
 */
package com.bbn.openmap.omGraphics;

import java.util.ArrayList;
import java.util.List;

public class OMGraphicList extends OMGraphic {

    private final List<OMGraphic> graphics = new ArrayList<OMGraphic>();

    public OMGraphicList() {
        super(null);
    }

    public void add(OMGraphic graphic) {
        graphics.add(graphic);
    }

    public int size() {
        return graphics.size();
    }

    public OMGraphic getOMGraphicAt(int index) {
        return graphics.get(index);
    }
}
