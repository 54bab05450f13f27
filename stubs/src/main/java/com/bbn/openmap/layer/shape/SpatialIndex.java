/*
 * Stand-in for the shape file index class of the OpenMap GIS toolkit, which no registry serves.
 * Written from its callers (the engine's PoliticalAreaShapeLayer,
 * PoliticalAreaHandler, through AreaHandler): it reads the records of an ESRI shape file (.shp)
 * and answers which records lie in a latitude/longitude box. x is longitude, y latitude.
 */
package com.bbn.openmap.layer.shape;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class SpatialIndex {

    /**
     * A record: its number (1-based), bounding box and, for polygons, its outline.
     */
    private static final class Record {
        int number;
        Rectangle2D bounds;
        Path2D outline;
    }

    private final List<Record> records = new ArrayList<Record>();

    /**
     * Reads the shape file.
     */
    public SpatialIndex(String shapeFile) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(Paths.get(shapeFile)));
        if (in.getInt(0) != 9994) {
            throw new IOException("Not a shape file: " + shapeFile);
        }
        int end = Math.min(in.limit(), in.getInt(24) * 2);
        int pos = 100;
        while (pos + 8 <= end) {
            in.order(ByteOrder.BIG_ENDIAN);
            Record r = new Record();
            r.number = in.getInt(pos);
            int length = in.getInt(pos + 4) * 2;
            int content = pos + 8;
            pos = content + length;
            in.order(ByteOrder.LITTLE_ENDIAN);
            int type = in.getInt(content);
            if (type == 0) {
                continue;
            }
            if (type == 1 || type == 11 || type == 21) {
                r.bounds = new Rectangle2D.Double(in.getDouble(content + 4), in.getDouble(content + 12), 0, 0);
            } else {
                double xMin = in.getDouble(content + 4);
                double yMin = in.getDouble(content + 12);
                r.bounds = new Rectangle2D.Double(xMin, yMin, in.getDouble(content + 20) - xMin,
                        in.getDouble(content + 28) - yMin);
                if (type == 5 || type == 15 || type == 25) {
                    int parts = in.getInt(content + 36);
                    int points = in.getInt(content + 40);
                    int pointStart = content + 44 + 4 * parts;
                    r.outline = new Path2D.Double(Path2D.WIND_EVEN_ODD);
                    for (int p = 0; p < parts; p++) {
                        int first = in.getInt(content + 44 + 4 * p);
                        int last = p + 1 < parts ? in.getInt(content + 48 + 4 * p) : points;
                        for (int i = first; i < last; i++) {
                            double x = in.getDouble(pointStart + 16 * i);
                            double y = in.getDouble(pointStart + 16 * i + 8);
                            if (i == first) {
                                r.outline.moveTo(x, y);
                            } else {
                                r.outline.lineTo(x, y);
                            }
                        }
                        r.outline.closePath();
                    }
                }
            }
            records.add(r);
        }
    }

    /**
     * Returns a graphic for each record that lies partly in the box, in file order, each with
     * its record number as application object.
     */
    public OMGraphicList getOMGraphics(double minLat, double minLon, double maxLat, double maxLon) {
        OMGraphicList list = new OMGraphicList();
        Rectangle2D box = new Rectangle2D.Double(minLon, minLat, maxLon - minLon, maxLat - minLat);
        for (Record r : records) {
            boolean inBox = r.outline != null ? r.outline.intersects(box)
                    : box.intersects(r.bounds) || box.contains(r.bounds.getX(), r.bounds.getY());
            if (inBox) {
                list.add(new OMGraphic(Integer.valueOf(r.number)));
            }
        }
        return list;
    }
}
