/*
 * Stand-in for the map graphic class of the OpenMap GIS toolkit, which no registry serves.
 * Written from its callers (the engine's PoliticalAreaHandler):
 * a graphic of a shape file record with the object the application attached to it (the record
 * number, or the record's attributes).
 */
package com.bbn.openmap.omGraphics;

public class OMGraphic {

    private Object appObject;

    public OMGraphic(Object appObject) {
        this.appObject = appObject;
    }

    public Object getAppObject() {
        return appObject;
    }

    public void setAppObject(Object appObject) {
        this.appObject = appObject;
    }
}
