package com.xj.anylogic.engine.internal.support;

/**
 * Provides text line by line and the number of the lines read so far.
 */
@SuppressWarnings("javadoc")
public interface LineSource {
	/**
	 * Returns the next line, or null at the end of input.
	 */
	public String readLine();
	public int getLineNumber();
}
