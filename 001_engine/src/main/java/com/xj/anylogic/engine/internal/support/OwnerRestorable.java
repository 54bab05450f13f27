package com.xj.anylogic.engine.internal.support;

/**
 * An object whose owner is restored after deserialization, through
 * {@link OwnerRestorer#restoreOwner(Object)}: the owner's walk over its parts calls it on each part
 * of this type.
 */
public interface OwnerRestorable extends OwnerRestorer {
}
