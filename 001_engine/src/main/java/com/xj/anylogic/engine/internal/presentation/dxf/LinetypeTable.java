/*
 * Collects a drawing's line types in read order and finds them by name. parse makes a DXFLinetype
 * for each code 0 group of reader type 33, lets it parse itself and appends it, until a code 0
 * group of type 35 ends the table.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A container for DXFLinetype objects read from a DXF drawing
 */
final class LinetypeTable extends DxfTable
{
    private Vector linetypes;

    LinetypeTable() {
        this.linetypes = new Vector();
    }

    private LinetypeTable(final DxfDocument document) {
        super(document);
        this.linetypes = new Vector();
    }

    final DXFLinetype findLinetype(final String s) {
        // Compares references, so only the very String held by DXFLinetype.EMPTY.name
        // short-circuits; an equal string read from a file goes through the search, which returns
        // the first exact match in list order or null.
        if (s == DXFLinetype.EMPTY.name) {
            return DXFLinetype.EMPTY;
        }
        final Enumeration<DXFLinetype> elements = this.linetypes.elements();
        DXFLinetype dxfLinetype;
        do {
            if (!elements.hasMoreElements()) {
                return null;
            }
            dxfLinetype = elements.nextElement();
        } while (dxfLinetype.name.compareTo(s) != 0);
        return dxfLinetype;
    }

    private Enumeration elements() {
        return this.linetypes.elements();
    }

    @Override
    final void parse(final DXFGroupReader dxFGroupReader) {
        while (true) {
            dxFGroupReader.nextGroup();
            if (dxFGroupReader.getCode() == 0 && dxFGroupReader.getType() == 35) {
                break;
            }
            if (dxFGroupReader.getCode() == 0 && dxFGroupReader.getType() == 33) {
                final DXFLinetype dxfLinetype = new DXFLinetype(this.document);
                dxfLinetype.parse(dxFGroupReader);
                this.linetypes.addElement(dxfLinetype);
            }
            else {
                // Code 70 groups are dropped without calling skip.
                if (dxFGroupReader.getCode() == 70) {
                    continue;
                }
                dxFGroupReader.skip();
            }
        }
    }
}
