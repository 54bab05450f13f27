/*
 * Walks a list of entities depth-first, expanding each InsertEntity into what its getEntities
 * enumeration yields, recursively, instead of returning the insert itself. The flat list is built
 * once in the constructor, so later changes to the source Vector are not seen. Example: [A,
 * insert(B, insert(C)), D] yields A, B, C, D.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

final class BlockEnumerator implements Enumeration
{
    private int index;
    private Vector items;

    BlockEnumerator(final Vector vector) {
        this.index = 0;
        this.items = new Vector<Object>(vector.size(), 64);
        this.flatten(vector.elements());
    }

    private void flatten(final Enumeration enumeration) {
        while (enumeration.hasMoreElements()) {
            final Object nextElement = enumeration.nextElement();
            if (nextElement instanceof InsertEntity) {
                this.flatten(((InsertEntity)nextElement).getEntities());
            }
            else {
                this.items.addElement(nextElement);
            }
        }
    }

    @Override
    public final boolean hasMoreElements() {
        return this.index < this.items.size();
    }

    @Override
    public final Object nextElement() {
        synchronized (this.items) {
            if (this.index < this.items.size()) {
                return this.items.elementAt(this.index++);
            }
        }
        // Reached once index equals the list size.
        throw new NoSuchElementException("BlockEnumerator");
    }
}
