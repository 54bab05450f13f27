package com.xj.anylogic.engine.internal.presentation.dxf;

// Abstract template base class for DXF elements; provides context management and parsing interface.
abstract class DxfElement {

    // The container document this element belongs to; initialized to null (no context assigned yet).
    DxfDocument document = null;

    // Default constructor; no context is assigned.
    DxfElement() {
    }

    // Constructor accepting a document context reference; delegates to default constructor then sets context.
    DxfElement(DxfDocument documentContext) {
        // this() runs first, so context starts null and is then assigned through setContext.
        this();
        setContext(documentContext);
    }

    // Retrieve the document context this element belongs to.
    final DxfDocument getContext() {
        return document;
    }

    // Abstract method declaration: each subclass implements its parsing logic.
    abstract void parse(DXFGroupReader reader);

    // Synchronized setter to atomically update the document context reference.
    final synchronized void setContext(DxfDocument documentContext) {
        // The update synchronizes on this element instance.
        document = documentContext;
    }

    // Same as setContext, under the name the tables are given their document by.
    final void setDocument(DxfDocument documentContext) {
        setContext(documentContext);
    }

}
