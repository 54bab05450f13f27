package com.xj.anylogic.engine.internal.support;

/**
 * A part of a presentable (a shape, a text file, a database) whose owner is restored after
 * deserialization.
 */
public interface OwnedObject extends OwnerRestorable {
}
