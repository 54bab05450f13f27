/*
 * Output target for printing ints, strings, line breaks and semicolons.
 */
package com.xj.anylogic.engine.internal.support;

public interface PrintSink {
	void print(int i);
	void print(String s);
	void println(String str);
	void println(int i);
	void newLine();
	void printSemicolon(char c);
}
