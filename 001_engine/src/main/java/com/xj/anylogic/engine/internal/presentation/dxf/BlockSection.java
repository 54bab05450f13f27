/*
 * Collects the block definitions of a DXF blocks section in read order and looks them up by name.
 * parse starts a BlockEntity on each group whose keyword id is 18, lets it read its own groups,
 * and stops at a group 0 with keyword 2.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class BlockSection
        extends AbstractEntity {
    private Vector blocks = new Vector();

    BlockSection() {
    }

    BlockSection(DxfDocument doc) {
        super(doc);
    }

    /**
     * Linear, exact and case-sensitive search: on duplicate names the first block added wins, and
     * an unknown name gives null.
     */
    final BlockEntity findBlock(String name) {
        for (Enumeration e1 = this.blocks.elements(); e1.hasMoreElements(); ) {
            BlockEntity search = (BlockEntity) e1.nextElement();
            if (search.name.compareTo(name) == 0) {
                return search;
            }
        }
        return null;
    }


    private Enumeration enumerateBlocks() {
        return this.blocks.elements();
    }


    @Override
    final void parse(DXFGroupReader in) {
        do {
            in.next();
            // group 0 with keyword 2 ends the section
            if ((in.getCode() == 0) && (in.getKeywordId() == 2)) {
                break;
            }

            if (in.getKeywordId() == 18) {
                BlockEntity block = new BlockEntity(this.document);
                block.parse(in);
                this.blocks.addElement(block);
            }
        }
        while (true);
    }
}
