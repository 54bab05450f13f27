package com.xj.anylogic.engine.internal.support;

/**
 * An owner of other parts (an environment and its events) whose own owner is restored after
 * deserialization and passed on to its parts.
 */
public interface RestorableOwner extends OwnerRestorable {
}
