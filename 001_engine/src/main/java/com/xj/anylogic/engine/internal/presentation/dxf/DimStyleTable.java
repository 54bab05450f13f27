package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads a sequence of vertex entries, each introduced by a group-0 tag
 * with label 37, up to a group-0 tag with label 35.
 */
final class DimStyleTable extends DxfTable {

    // Stores collected vertices for the polyline.
    private Vector vertices = new Vector();

    /**
     * Default constructor; no document context is set.
     */
    DimStyleTable() {
        super();
    }

    /**
     * Constructor with specified document context.
     * @param documentContext the document context for initialization
     */
    private DimStyleTable(DxfDocument documentContext) {
        // This constructor is private. The package-visible one leaves context null, and every
        // vertex is then built with that null context.
        super(documentContext);
    }

    /**
     * Enumerates all vertices stored in this polyline.
     */
    private Enumeration enumerateVertices() {
        // The Enumeration walks the vertices Vector itself rather than a copy of it.
        return vertices.elements();
    }

    /**
     * Reads tags until a group-0 tag with label 35. Each group-0 tag with
     * label 37 starts a vertex, which is parsed and appended; group-70 tags
     * are passed over and any other tag is skipped.
     */
    @Override
    final void parse(DXFGroupReader reader) {
        // parse returns only after the code 0 tag with label 35; no other exit is coded in this
        // loop.
        boolean parsing = true;

        while (parsing) {
            // Read next tag.
            reader.next();
            // Label and code are read once per tag, right after next.
            int label = reader.getLabel();
            // A code 70 tag is recognised by its code alone, whatever its label.
            int marker = reader.getCode();

            // The closing tag with code 0 and label 35 is consumed and not pushed back. A code 70
            // tag is passed over without a skip call.
            if (marker == 0 && label == 35) {
                // End of the list.
                parsing = false;
            } else if (marker == 0 && label == 37) {
                // Vertex data begins: parse it and keep it.
                DXFDimension vertex = new DXFDimension(document);
                // The vertex reads its own tags from the same reader. The vertices Vector keeps
                // them in input order.
                vertex.parse(reader);
                // A vertex is appended only after its own parse returns, so one whose parse throws
                // is never stored. A second call to parse appends to the same Vector without
                // clearing it.
                vertices.addElement(vertex);
            } else if (marker == 70) {
                // no action required
            } else {
                // Any tag other than the vertex start, the end tag or code 70 is passed to
                // reader.skip.
                reader.skip();
            }
        }
    }
}
