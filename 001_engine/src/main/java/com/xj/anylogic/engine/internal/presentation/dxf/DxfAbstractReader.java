package com.xj.anylogic.engine.internal.presentation.dxf;

/**
 * Abstract base class for DXF readers.
 */
abstract class DxfAbstractReader extends DxfElement {

    // Default constructor initializes reader without document context.
    DxfAbstractReader() {
        // Leaves context null until setContext is called.
        super();
    }

    // Constructor with specified document context.
    DxfAbstractReader(DxfDocument documentContext) {
        super(documentContext);
    }

}
