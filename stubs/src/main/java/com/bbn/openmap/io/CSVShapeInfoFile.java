/*
 * Stand-in for the comma-separated attribute file class of the OpenMap GIS toolkit, which no
 * registry serves. Written from its caller
 * (the engine's PoliticalAreaHandler, through AreaHandler): line i
 * holds the attributes of shape record i + 1, separated by commas (double quotes enclose a value
 * that holds commas).
 */
package com.bbn.openmap.io;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CSVShapeInfoFile {

    private final List<List<Object>> records = new ArrayList<List<Object>>();

    public CSVShapeInfoFile(String csvFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(csvFile), StandardCharsets.UTF_8)) {
            List<Object> record = new ArrayList<Object>();
            StringBuilder value = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == ',' && !quoted) {
                    record.add(value.toString().trim());
                    value.setLength(0);
                } else {
                    value.append(c);
                }
            }
            record.add(value.toString().trim());
            records.add(record);
        }
    }

    public List<Object> getRecord(int index) {
        return index >= 0 && index < records.size() ? records.get(index) : null;
    }

    /**
     * Replaces each graphic's record number by its record.
     */
    public void loadIntoGraphics(OMGraphicList list) {
        for (int i = 0; i < list.size(); i++) {
            OMGraphic graphic = list.getOMGraphicAt(i);
            if (graphic.getAppObject() instanceof Integer) {
                graphic.setAppObject(getRecord((Integer) graphic.getAppObject() - 1));
            }
        }
    }
}
