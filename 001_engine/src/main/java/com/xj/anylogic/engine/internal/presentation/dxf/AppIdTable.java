/*
 * Collects every entity that starts at a group-0 keyword 39 into a private vector while parsing a
 * table section. Other groups are ignored until a group-0 keyword 35 ends the table.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class AppIdTable extends DxfTable {

    private Vector entities;

    AppIdTable() {
        entities = new Vector();
    }

    private AppIdTable(DxfDocument document) {
        super(document);
        entities = new Vector();
    }

    private Enumeration getEntities() {
        return entities.elements();
    }

    @Override
    final void parse(DXFGroupReader dxfgroupreader) {
        while (true) {
            dxfgroupreader.readGroup();
            // The loop ends without pushing the group back, so the group-0 keyword 35 is consumed
            // here.
            if (dxfgroupreader.getGroupCode() == 0 && dxfgroupreader.getKeywordCode() == 35)
                break;
            if (dxfgroupreader.getGroupCode() == 0 && dxfgroupreader.getKeywordCode() == 39) {
                ThreePointEntity threepointentity = new ThreePointEntity(document);
                // ThreePointEntity reads its own groups from the same reader before this loop
                // resumes.
                threepointentity.parse(dxfgroupreader);
                entities.addElement(threepointentity);
            } else if (dxfgroupreader.getGroupCode() != 70) {
                dxfgroupreader.skipGroup();
            }
        }
    }
}
