package com.xj.anylogic.engine.internal.presentation.dxf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads an ASCII DXF file as groups (a group code line followed by a value line) and holds the
 * current group. The value is parsed on demand; for codes 0, 2 and 9 it is also looked up in a
 * table of DXF words (its keyword id, 0 when it is none). One group can be pushed back so that the
 * caller reads it again.
 */
final class DXFGroupReader {

    /**
     * The DXF words by keyword id.
     */
    private static final String[] WORDS = { null, "BLOCKS", "ENDSEC", "EOF", "ENTITIES", "HEADER",
        "SECTION", "TABLE", "TABLES", null, null, null, null, null, null, "ARC", "ATTDEF", "ATTRIB",
        "BLOCK", "CIRCLE", "DIMENSION", null, "INSERT", "LINE", null, "POINT", "POLYLINE", "SEQEND",
        "SHAPE", "SOLID", "TEXT", "TRACE", "LAYER", "LTYPE", "STYLE", "ENDTAB", "VERTEX", "VIEW",
        "VPORT", "UCS", "ENDBLK" };

    private static final HashMap<String, Integer> KEYWORDS = new HashMap<String, Integer>();

    static {
        for (int i = 0; i < WORDS.length; i++) {
            if (WORDS[i] != null) {
                KEYWORDS.put(WORDS[i], i);
            }
        }
        // These ids lie above the 41 indices of WORDS, so they never clash with the array entries.
        KEYWORDS.put("ELLIPSE", 164);
        KEYWORDS.put("LWPOLYLINE", 165);
        KEYWORDS.put("XLINE", 166);
        KEYWORDS.put("RAY", 167);
    }

    private final BufferedReader in;

    private final Vector<String> warnings = new Vector<String>();

    private int line = 0;

    private int code;

    private String value;

    private int keywordId;

    private boolean pushedBack = false;

    private boolean ended = false;

    /**
     * Opens the file; the flag is not used.
     */
    DXFGroupReader(URL url, boolean closed) {
        try {
            in = new BufferedReader(new InputStreamReader(url.openStream(), "ISO-8859-1"));
        } catch (IOException e) {
            throw new RuntimeException("Cannot open DXF file " + url, e);
        }
    }

    /**
     * Reads the next group, or takes back the pushed back one. Comments (999) are passed over. At
     * the end of the input a 0/EOF group is given once; reading on after it throws.
     */
    final void nextGroup() {
        if (pushedBack) {
            pushedBack = false;
            return;
        }
        do {
            String c = readLine();
            String v = readLine();
            // A code line without its value line also counts as the end.
            if (c == null || v == null) {
                // The first end yields one 0/EOF group; any read after that throws.
                if (ended) {
                    throw new RuntimeException("Unexpected end of DXF file at line " + line);
                }
                ended = true;
                c = "0";
                v = "EOF";
            }
            try {
                code = Integer.parseInt(c.trim());
            } catch (NumberFormatException e) {
                // line - 1 because the value line has already been counted.
                throw new RuntimeException("Invalid DXF group code '" + c + "' at line " + (line - 1));
            }
            value = v;
        } while (code == 999);
        // Trimmed for the lookup only; getString still returns the value as read.
        Integer id = (code == 0 || code == 2 || code == 9) ? KEYWORDS.get(value.trim()) : null;
        keywordId = (id == null) ? 0 : id;
    }

    private String readLine() {
        try {
            String s = in.readLine();
            if (s != null) {
                line++;
            }
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    final int getCode() {
        return code;
    }

    final int getKeywordId() {
        return keywordId;
    }

    final double getDouble() {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            // A bad number is logged and read as 0 instead of throwing; line is the value line's
            // number.
            warnings.add("Line " + line + ": '" + value + "' is not a number (group code " + code + ")");
            return 0;
        }
    }

    final int getInt() {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            warnings.add("Line " + line + ": '" + value + "' is not an integer (group code " + code + ")");
            return 0;
        }
    }

    final String getString() {
        return value;
    }

    /**
     * The value of a group is taken when the group is read, so there is nothing left to skip.
     */
    final void skip() {
    }

    /**
     * The current group is given again by the next read.
     */
    final void pushBack() {
        // Only one group is held: a second pushBack before a read still gives that group once.
        pushedBack = true;
    }

    final Vector<String> collectWarnings() {
        // The live list, not a copy; later warnings appear in it too.
        return warnings;
    }

    final void close() {
        try {
            in.close();
        } catch (IOException e) {
            warnings.add(e.toString());
        }
    }

    // The same operations under the other names the parsers call them by.

    final void next() { nextGroup(); }

    final void readGroup() { nextGroup(); }

    final int getGroupCode() { return getCode(); }

    final int getType() { return getKeywordId(); }

    final int getKeywordCode() { return getKeywordId(); }

    final int getLabel() { return getKeywordId(); }

    final int getMarker() { return getKeywordId(); }

    final double readDouble() { return getDouble(); }

    final double getDoubleValue() { return getDouble(); }

    final int readInt() { return getInt(); }

    final int getIntValue() { return getInt(); }

    final String readString() { return getString(); }

    final String getStringValue() { return getString(); }

    final void skipGroup() { skip(); }

    final void skipValue() { skip(); }

    /**
     * Pushes the current group back; the stream stays open.
     */
    final void finish() { pushBack(); }
}
