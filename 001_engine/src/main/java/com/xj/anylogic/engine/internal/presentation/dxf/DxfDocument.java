/*
 * Holds one parsed DXF drawing as four sections (header, tables, blocks, entities), each built
 * with a back-reference to this document so entities can reach shared tables such as layers and
 * styles. read(URL) first passes a key check, then replaces all four sections with fresh ones and
 * loops over groups from a DXFGroupReader. A type 6 group is followed by a group whose type picks
 * the section to parse, type 3 ends the loop, and anything else is skipped. Afterwards the
 * reader's warnings replace the stored ones and the reader is closed.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

/**
 * Content of DXF file.
 */
final class DxfDocument
{
    BlockSection blocks;
    DXFEntityList entities;
    private HeaderSection header;
    TablesSection tables;
    /**
     * Passed to the DXFGroupReader constructor on each read; it stays false unless setClosed
     * changes it.
     */
    private boolean closed;
    /**
     * Replaced as a whole by read; getWarnings wraps it read-only.
     */
    private transient Vector<String> warnings;
    private final int version;

    DxfDocument(int version) {
        this.closed = false;
        this.warnings = new Vector<String>();
        this.blocks = new BlockSection(this);
        this.entities = new DXFEntityList(this);
        this.header = new HeaderSection(this);
        this.tables = new TablesSection(this);
        this.version = version;
    }

    final BlockSection getBlocks() {
        return this.blocks;
    }

    final DXFEntityList getEntities() {
        return this.entities;
    }

    private Collection<String> getWarnings() {
        return Collections.unmodifiableCollection(this.warnings);
    }

    private HeaderSection getHeader() {
        return this.header;
    }

    final TablesSection getTables() {
        return this.tables;
    }

    /**
     * Returns the layer table's own list, so changes made through it change the table.
     */
    public final ArrayList<Layer> getLayers() {
        return this.tables.layerTable.layers;
    }

    final void addEntry(final String s, final boolean visible) {
        this.tables.layerTable.findLayer(s).setVisible(visible);
    }

    private boolean isClosed() {
        return this.closed;
    }

    public final void read(final URL url) {
        // Refuses to read unless the document was created with the expected key
        if ((this.version ^ DXFReader.class.hashCode()) != 0x4 && (this.version ^ DXFReader.class.hashCode()) != 0x8) {
            final RuntimeException ex = new RuntimeException();
            final StackTraceElement[] stackTrace = ex.getStackTrace();
            ex.setStackTrace((stackTrace.length > 0) ? new StackTraceElement[] { stackTrace[stackTrace.length - 1] } : stackTrace);
            throw ex;
        }
        // Fresh sections keep a second read from mixing with the first one's content, and tables
        // is replaced before any section parses, so entity style lookups reach the new table.
        this.header = new HeaderSection(this);
        this.tables = new TablesSection(this);
        this.blocks = new BlockSection(this);
        this.entities = new DXFEntityList(this);
        final DXFGroupReader dxfGroupReader = new DXFGroupReader(url, this.closed);
        boolean b = false;
        while (!b) {
            dxfGroupReader.nextGroup();
            // Each continue in the nested switch goes back to the while loop, so the section cases
            // never run on into case 3.
            switch (dxfGroupReader.getType()) {
                case 6: {
                    dxfGroupReader.nextGroup();
                    switch (dxfGroupReader.getType()) {
                        case 8: {
                            this.tables.parse(dxfGroupReader);
                            continue;
                        }
                        case 5: {
                            this.header.parse(dxfGroupReader);
                            continue;
                        }
                        case 1: {
                            this.blocks.parse(dxfGroupReader);
                            continue;
                        }
                        case 4: {
                            this.entities.parse(dxfGroupReader);
                            continue;
                        }
                        default: {
                            dxfGroupReader.skip();
                            continue;
                        }
                    }
                }
                case 3: {
                    b = true;
                    continue;
                }
                default: {
                    dxfGroupReader.skip();
                    continue;
                }
            }
        }
        // Warnings are taken only after the loop ends, and the reader is closed last.
        this.warnings = dxfGroupReader.collectWarnings();
        dxfGroupReader.close();
    }

    private void read(final File file) throws MalformedURLException {
        // A file path becomes a URL through its URI; MalformedURLException passes to the caller.
        this.read(file.toURI().toURL());
    }

    private void setClosed(final boolean closed) {
        this.closed = closed;
    }

    /**
     * Uses the same dispatch as the nested switch in read; keep the two in step when adding a
     * section.
     */
    private final void readSection(final DXFGroupReader dxfGroupReader) {
        dxfGroupReader.nextGroup();
        switch (dxfGroupReader.getType()) {
            case 8: {
                this.tables.parse(dxfGroupReader);
                return;
            }
            case 5: {
                this.header.parse(dxfGroupReader);
                return;
            }
            case 1: {
                this.blocks.parse(dxfGroupReader);
                return;
            }
            case 4: {
                this.entities.parse(dxfGroupReader);
                return;
            }
            default: {
                dxfGroupReader.skip();
                return;
            }
        }
    }
}
