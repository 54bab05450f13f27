/*
 * Enumerates a vector's elements with every InsertEntity replaced, recursively, by the elements of
 * its getLineType enumeration, so nested inserts yield only the objects that are not inserts. The
 * flattened copy is built once in the constructor, so later changes to the source vector are not
 * seen.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

final class BlockEnumerator2 implements Enumeration {

    private int index;

    private Vector items;

    BlockEnumerator2(Vector vector) {
        index = 0;
        // The initial capacity matches the source size and the vector grows by 64, since
        // flattening can add more elements than the source holds.
        items = new Vector(vector.size(), 64);
        flatten(vector.elements());
    }

    @Override
    public final boolean hasMoreElements() {
        return index < items.size();
    }

    @Override
    public final Object nextElement() {
        // The bounds check and the index increment run under the lock on items; once the items are
        // used up, control falls through to the exception.
        synchronized (items) {
            if (index < items.size())
                return items.elementAt(index++);
        }
        throw new NoSuchElementException("BlockEnumerator");
    }

    // inserts are expanded recursively into their contained elements
    private void flatten(Enumeration enumeration) {
        while (enumeration.hasMoreElements()) {
            Object obj = enumeration.nextElement();
            if (obj instanceof InsertEntity) {
                flatten(((InsertEntity) obj).getLineType());
            } else {
                items.addElement(obj);
            }
        }
    }
}
