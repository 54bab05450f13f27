/*
 * Stand-in for the area layer class of the OpenMap GIS toolkit, which no registry serves.
 * Written from its subclass (the engine's PoliticalAreaShapeLayer):
 * setProperties reads the shape file named by the property "<prefix>.shapeFile" (or "shapeFile"
 * without a prefix) and makes the area handler of its records (see AreaHandler for the other
 * properties).
 */
package com.bbn.openmap.layer.shape.areas;

import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.util.Debug;

import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * Unlike OpenMap's class, which extends ShapeLayer, this stub is no Swing layer and draws nothing.
 */
public class AreaShapeLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    protected transient AreaHandler areas;
    protected transient SpatialIndex spatialIndex;
    protected transient DrawingAttributes drawingAttributes;

    public void setProperties(String prefix, Properties props) {
        String shapeFile = props.getProperty(prefix == null || prefix.isEmpty() ? "shapeFile" : prefix + ".shapeFile");
        spatialIndex = null;
        if (shapeFile != null) {
            try {
                spatialIndex = new SpatialIndex(shapeFile);
            } catch (IOException e) {
                Debug.error("AreaShapeLayer: cannot read " + shapeFile + ": " + e);
            }
        }
        drawingAttributes = new DrawingAttributes();
        areas = new AreaHandler(spatialIndex, drawingAttributes);
        areas.setProperties(prefix, props);
    }

    public AreaHandler getAreas() {
        return areas;
    }
}
