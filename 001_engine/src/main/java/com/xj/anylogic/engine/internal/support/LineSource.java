package com.xj.anylogic.engine.internal.support;

/**
 * Provides an integer code and a textual description.
 */
@SuppressWarnings("javadoc")
public interface LineSource {
	/**
	 * Implementations supply both values; nothing here checks or relates them.
	 */
	public int getCode();
	public String getDescription();
}
