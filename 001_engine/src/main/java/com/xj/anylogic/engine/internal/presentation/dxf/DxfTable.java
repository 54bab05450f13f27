package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * Abstract base class for DXF readers.
 */
abstract class DxfTable extends DxfElement {

    // Default constructor initializes reader without document context.
    DxfTable() {
        // Leaves context null until setContext is called.
        super();
    }

    // Constructor with specified document context.
    DxfTable(DxfDocument documentContext) {
        // Passes the document to DxfElement unchanged; DxfTable keeps no state of its own.
        super(documentContext);
    }

}
