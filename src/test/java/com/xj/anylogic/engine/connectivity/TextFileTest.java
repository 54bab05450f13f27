/*
 * Writes text files through TextFile and reads them back token by token with chosen delimiters.
 * Also checks that a file refuses calls outside its mode, and that an engine without the allowing
 * execution mode refuses files. DatabaseTest.root supplies the model object.
 */
package com.xj.anylogic.engine.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writtenAppendedAndReadBackWithEachReadType() {
		ActiveObject root = DatabaseTest.root();
		// The out folder does not exist yet in the fresh temporary folder, so writing must create
		// it.
		String path = new File(tmp.getRoot(), "out/data.txt").getPath();

		TextFile out = new TextFile(root, "data.txt", TextFile.WRITE, path, "UTF-8", null);
		out.println("junk");
		out.close();
		// WRITE starts the file over on every open
		out.println("title: results");
		out.printf(Locale.ROOT, "%d;%d;%d;%d%n", 42, 1234567890123L, -7, 12);
		out.close();

		TextFile append = new TextFile(root, "data.txt", TextFile.WRITE_APPEND, path, "UTF-8", null);
		append.print(2.5);
		append.print(';');
		append.print("3,75");
		append.print(';');
		append.print(true);
		append.print(';');
		append.println('x');
		append.println("a;b;c;tail of line");
		append.close();

		// Both ; and the line break end a token.
		TextFile in = new TextFile(root, "data.txt", TextFile.READ, path, "UTF-8", new char[] {';', '\n'});
		assertEquals(7, in.skipChars(7));
		assertEquals("results", in.readLine());
		assertEquals(42, in.readInt());
		assertEquals(2, in.getLineNumber());
		assertEquals(1234567890123L, in.readLong());
		assertEquals(-7, in.readShort());
		assertEquals(12, in.readByte());
		assertEquals(2.5, in.readDouble(), 0);
		assertEquals(3.75f, in.readFloat(), 0); // decimal comma
		assertTrue(in.readBoolean());
		assertEquals('x', in.readChar());
		assertEquals(2, in.skipTokens(2));
		assertEquals("c", in.readString());
		assertEquals("tail of line", in.readLine());
		assertFalse(in.canReadMore());
		in.close();
	}

	@Test
	public void recordsSpanLinesWithoutLineBreakDelimiter() {
		ActiveObject root = DatabaseTest.root();
		String path = new File(tmp.getRoot(), "multi.txt").getPath();
		TextFile out = new TextFile(root, "multi.txt", TextFile.WRITE, path, null, null);
		out.println("first");
		out.println("second,2");
		out.println("oops,3");
		out.close();

		TextFile in = new TextFile(root, "multi.txt", TextFile.READ, path, null, new char[] {','});
		assertEquals("first\nsecond", in.readString());
		assertEquals(2, in.getLineNumber());
		assertEquals(2, in.readInt());
		try {
			in.readInt();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Line: 3"));
		}
	}

	@Test
	public void wrongModeAndClosedEngineAreRefused() {
		ActiveObject root = DatabaseTest.root();
		String path = new File(tmp.getRoot(), "modes.txt").getPath();
		TextFile out = new TextFile(root, "modes.txt", TextFile.WRITE, path, null, null);
		try {
			// A file opened for writing throws UnsupportedOperationException on a read.
			out.readLine();
			fail();
		} catch (UnsupportedOperationException e) {
		}
		out.println(1);
		out.close();

		// text files are refused when the engine's execution mode doesn't allow them
		try {
			new TextFile(new ActiveObject(new Engine(), null, null) {
			}, "modes.txt", TextFile.READ, path, null, null);
			fail();
		} catch (RuntimeException e) {
		}
	}
}
