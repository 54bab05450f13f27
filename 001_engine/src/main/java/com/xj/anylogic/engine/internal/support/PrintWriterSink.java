/*
 * A PrintSink that forwards each call to the wrapped PrintWriter; its package-private constructor
 * limits creation to this package.
 */
package com.xj.anylogic.engine.internal.support;

import java.io.PrintWriter;

public final class PrintWriterSink implements PrintSink {
	PrintWriterSink(PrintWriter writer) {
		this.writer = writer;
	}
	
	@Override
	public final void print(int i) {
		writer.print(i);
	}
	@Override
	public final void print(String s) {
		writer.print(s);
	}
	@Override
	public final void printSemicolon(char c) {
		writer.print(';');
	}
	@Override
	public final void println(String s) {
		writer.println(s);
	}
	@Override
	public final void println(int i) {
		writer.println(i);
	}
	@Override
	public final void newLine() {
		writer.println();
	}
	
	/**
	 * Public and final, so callers can write to it directly, mixing with output sent through this
	 * sink.
	 */
	public final PrintWriter writer;
}
