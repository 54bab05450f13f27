/*
 * A line source that can mark a point and replay from it. remember() starts recording every line
 * read, and forget() stops recording and rewinds. Recorded lines are then returned again, each
 * dropped as it is replayed, before reading from the reader resumes. remember() and forget() must
 * alternate.
 */
package com.xj.anylogic.engine.internal.support;

import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public final class LineReader implements LineSource {
	public LineReader(Reader reader) {
		this.reader = new LineNumberReader(reader);
	}

	@Override
	@SneakyThrows
	public final String readLine() {
		if (remembering) {
			if (position < buffer.size()) {
				return buffer.get(position++);
			}
			String line = reader.readLine();
			buffer.add(line);
			position = buffer.size();
			return line;
		}
		if (position < buffer.size()) {
			// set returns the old line while clearing its slot, so replayed lines are released.
			return buffer.set(position++, null);
		}
		return reader.readLine();
	}

	@Override
	public final int getLineNumber() {
		return reader.getLineNumber() - (buffer.size() - position);
	}

	public final void remember() {
		if (remembering) {
			throw new IllegalStateException("Already has remembered line");
		}
		remembering = true;
		if (position >= buffer.size()) {
			buffer.clear();
		} else if (position > 0) {
			buffer = new ArrayList<String>(buffer.subList(position, buffer.size()));
		}
		position = 0;
	}
	
	public final void forget(boolean read) {
		if (!remembering) {
			throw new IllegalStateException("Has no remembered line");
		}
		remembering = false;
		position = 0;
	}

	@SneakyThrows
	public final void close() {
		remembering = false;
		buffer.clear();
		position = 0;
		reader.close();
	}

	final LineNumberReader reader;
	List<String> buffer = new ArrayList<String>();
	int position = 0;
	boolean remembering = false;
}
