/*
 * Stand-in for the area handler class of the OpenMap GIS toolkit, which no registry serves.
 * Written from its subclass (the engine's PoliticalAreaHandler):
 * the graphics of a shape file with the attributes of its records. Properties, each after
 * "<prefix>." when there is a prefix:
 *   shapeFile  the .shp file;
 *   dbfFile    its attribute table (default: the shape file's name with .dbf, when that exists);
 *   csvFile    a comma-separated attribute file, used instead of the table when given;
 *   keyIndex, nameIndex  the attribute columns of an area's key and name (default 0).
 */
package com.bbn.openmap.layer.shape.areas;

import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.io.CSVShapeInfoFile;
import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

public class AreaHandler {

    protected Hashtable politicalAreas;
    protected String originalPrefix;
    protected Properties originalProperties;
    protected OMGraphicList omgraphics;
    protected int nameIndex;
    protected int keyIndex;
    protected DbfTableModel dbfModel;
    protected CSVShapeInfoFile infoFile;

    private final SpatialIndex spatialIndex;

    /**
     * This stub ignores the drawing attributes, unlike OpenMap, where they are the default look of
     * the area graphics.
     */
    public AreaHandler(SpatialIndex si, DrawingAttributes da) {
        spatialIndex = si;
    }

    public void setProperties(String prefix, Properties props) {
        originalPrefix = prefix;
        originalProperties = props;
        initialize(prefix, props);
    }

    /**
     * Reads the attribute columns and files from the properties and starts an empty table of areas.
     */
    public void initialize(String prefix, Properties props) {
        String scope = prefix == null || prefix.isEmpty() ? "" : prefix + ".";
        keyIndex = Integer.parseInt(props.getProperty(scope + "keyIndex", "0").trim());
        nameIndex = Integer.parseInt(props.getProperty(scope + "nameIndex", "0").trim());
        String shapeFile = props.getProperty(scope + "shapeFile");
        String dbfFile = props.getProperty(scope + "dbfFile");
        if (dbfFile == null && shapeFile != null && shapeFile.toLowerCase().endsWith(".shp")
                && new File(shapeFile.substring(0, shapeFile.length() - 4) + ".dbf").exists()) {
            dbfFile = shapeFile.substring(0, shapeFile.length() - 4) + ".dbf";
        }
        String csvFile = props.getProperty(scope + "csvFile");
        dbfModel = null;
        infoFile = null;
        try {
            if (csvFile != null) {
                infoFile = new CSVShapeInfoFile(csvFile);
            } else if (dbfFile != null) {
                dbfModel = new DbfTableModel(dbfFile);
            }
        } catch (IOException e) {
            Debug.error("AreaHandler: cannot read the attributes of " + prefix + ": " + e);
        }
        politicalAreas = new Hashtable();
    }

    /**
     * Returns the graphics of all records.
     */
    public OMGraphicList getGraphics() {
        return getGraphics(90f, -180f, -90f, 180f);
    }

    /**
     * Returns the graphics of the records within the box from the upper left to the lower right
     * corner, each with its record number as application object.
     */
    public OMGraphicList getGraphics(float ulLat, float ulLon, float lrLat, float lrLon) {
        if (spatialIndex == null) {
            return new OMGraphicList();
        }
        return spatialIndex.getOMGraphics(Math.min(ulLat, lrLat), Math.min(ulLon, lrLon),
                Math.max(ulLat, lrLat), Math.max(ulLon, lrLon));
    }

    /**
     * Replaces each graphic's record number by its record of the attribute table.
     */
    public void loadDbfModelIntoGraphics(OMGraphicList list) {
        for (int i = 0; i < list.size(); i++) {
            OMGraphic graphic = list.getOMGraphicAt(i);
            if (graphic.getAppObject() instanceof Integer) {
                graphic.setAppObject(dbfModel.getRecord((Integer) graphic.getAppObject() - 1));
            }
        }
    }
}
