/*
 * Holds one layer record with a colour index, a visibility switch and a linetype, which parse
 * fills from groups 62 and 6 after the shared record groups. A negative colour index marks the
 * layer off, and isVisible needs both the visible switch and a colour index that is not negative.
 * defaultLayer is a shared layer named 0 with no document.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

final class Layer extends SymbolTableRecord {

    private int colorIndex;

    private boolean visible;

    private DXFLinetype lineType;

    static final Layer defaultLayer = new Layer(null, "0");

    private static final int COLOR_CODE = 62;

    private static final int LINE_TYPE_CODE = 6;

    Layer() {
        colorIndex = 0;
        visible = true;
        lineType = new DXFLinetype();
    }

    Layer(DxfDocument document) {
        super(document);
        colorIndex = 0;
        visible = true;
        lineType = new DXFLinetype();
    }

    Layer(DxfDocument document, String s) {
        super(null, s);
        colorIndex = 0;
        visible = true;
        lineType = new DXFLinetype();
    }

    final int getColorIndex() {
        return colorIndex;
    }

    private DXFLinetype getLineType() {
        return lineType;
    }

    private boolean isFrozen() {
        // Bit 1 of the inherited flags marks a frozen layer; for example, flags 5 gives true.
        return (flags & 1) == 1;
    }

    private boolean isOff() {
        return colorIndex < 0;
    }

    private boolean isVisible() {
        return visible && !isOff();
    }

    final void setVisible(boolean flag) {
        visible = flag;
    }

    @Override
    final void parse(DXFGroupReader dxfgroupreader) {
        boolean flag = false;
        while (!flag) {
            dxfgroupreader.readGroup();
            // Groups accepted by parseTag are consumed there, so only the rest reach the switch,
            // where group 0 ends the record.
            if (!parseTag(dxfgroupreader))
                switch (dxfgroupreader.getGroupCode()) {
                case 0:
                    flag = true;
                    break;
                case 6:
                    // The name is resolved through document.tables, so document must not be null
                    // when a group 6 arrives.
                    lineType = document.tables.linetypeTable.findLinetype(dxfgroupreader.getStringValue());
                    break;
                case 62:
                    colorIndex = dxfgroupreader.getIntValue();
                    break;
                default:
                    dxfgroupreader.skipGroup();
                    break;
                }
        }
        // Returns the ending group 0 to the reader so the caller can act on it.
        dxfgroupreader.pushBack();
    }
}
