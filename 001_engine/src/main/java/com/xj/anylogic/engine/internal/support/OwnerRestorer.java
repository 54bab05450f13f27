package com.xj.anylogic.engine.internal.support;

/**
 * Interface for restoring the owner of an object.
 */
public interface OwnerRestorer {
	
	/**
	 * Restores ownership of an object.
	 * @param obj	the object
	 */
	void restoreOwner(Object obj);
}
