/*
 * Stand-in for the dBASE table class of the OpenMap GIS toolkit, which no registry serves.
 * Written from its caller (the engine's PoliticalAreaHandler,
 * through AreaHandler): it reads the records of the attribute table (.dbf) of a shape file.
 * Character fields give trimmed strings, numeric fields doubles (null when blank), logical fields
 * booleans, other fields their text. Deleted records stay in place, so row i belongs to shape
 * record i + 1.
 */
package com.bbn.openmap.dataAccess.shape;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike OpenMap's class, which is a Swing AbstractTableModel, this stub is no table model and has
 * no column names or counts.
 */
public class DbfTableModel {

    private final List<List<Object>> records = new ArrayList<List<Object>>();

    public DbfTableModel(String dbfFile) throws IOException {
        byte[] b = Files.readAllBytes(Paths.get(dbfFile));
        int count = (b[4] & 0xff) | (b[5] & 0xff) << 8 | (b[6] & 0xff) << 16 | (b[7] & 0xff) << 24;
        int headerLength = (b[8] & 0xff) | (b[9] & 0xff) << 8;
        int recordLength = (b[10] & 0xff) | (b[11] & 0xff) << 8;
        List<char[]> fields = new ArrayList<char[]>();
        for (int f = 32; f + 32 <= headerLength && b[f] != 0x0d; f += 32) {
            fields.add(new char[] { (char) b[f + 11], (char) (b[f + 16] & 0xff) });
        }
        for (int r = 0; r < count; r++) {
            int pos = headerLength + r * recordLength + 1;
            List<Object> record = new ArrayList<Object>(fields.size());
            for (char[] field : fields) {
                String text = new String(b, pos, field[1], StandardCharsets.ISO_8859_1).trim();
                pos += field[1];
                switch (field[0]) {
                    case 'N':
                    case 'F':
                        record.add(text.isEmpty() ? null : Double.valueOf(text));
                        break;
                    case 'L':
                        record.add(text.isEmpty() || text.equals("?") ? null : Boolean.valueOf("TtYy".indexOf(text.charAt(0)) >= 0));
                        break;
                    default:
                        record.add(text);
                }
            }
            records.add(record);
        }
    }

    public Object getValueAt(int row, int column) {
        return records.get(row).get(column);
    }

    public List<Object> getRecord(int row) {
        return records.get(row);
    }
}
