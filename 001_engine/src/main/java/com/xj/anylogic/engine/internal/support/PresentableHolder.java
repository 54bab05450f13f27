package com.xj.anylogic.engine.internal.support;

import com.xj.anylogic.engine.Presentable;

/**
 * An object that belongs to a presentable.
 */
public interface PresentableHolder {

	/**
	 * Returns the presentable this object belongs to.
	 */
	Presentable getPresentable();
}
