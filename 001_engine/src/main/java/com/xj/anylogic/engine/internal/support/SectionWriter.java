/*
 * Base class with no-op hooks: readBody returns null and writeBody writes nothing.
 */
package com.xj.anylogic.engine.internal.support;

public class SectionWriter {
	protected String readBody(LineReader reader) {
		return null;
	}

	protected void writeBody(PrintWriterSink writer, boolean terminate) {
	}
}
