/*
 * Abstract base for DXF entity elements that only forwards constructors to DxfElement.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

abstract class AbstractEntity extends DxfElement {

    AbstractEntity() {
    }

    AbstractEntity(DxfDocument document) {
        super(document);
    }
}
