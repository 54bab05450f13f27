package com.xj.anylogic.engine.connectivity;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.support.ExecutionMode;
import com.xj.anylogic.engine.internal.support.OwnedObject;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * A class for reading from/writing to plain text files.
 * TextFile class supports sequential reading from and writing to text files.
 * 
 * TextFile class supports reading records delimited with specified
 * delimiters, strings delimited with line breaks, and records spanning
 * several lines.
 */
public class TextFile implements OwnedObject, Serializable {
	
	/**
	 * Streams, the cached line and the owner are transient. A deserialized instance starts closed
	 * and reopens its source from the beginning on the next access. It gets its owner back only
	 * through restoreOwner.
	 */
	private static final long serialVersionUID = -4995744404554921461L;

	/**
	 * The mode for opening file for reading only.
	 */
	public static final int READ = 1;
	/**
	 * The mode for opening file for writing. Content of the existing file will be overwritten.
	 */
	public static final int WRITE = 2;
	/**
	 * The mode for opening file for writing. Written content will be appended to the end of the existing file.
	 */
	public static final int WRITE_APPEND = 3;


	/**
	 * Owner of this object.
	 */
	private transient Presentable owner;
	/**
	 * Opening mode for the file ({@link #READ}, {@link #WRITE} or {@link #WRITE_APPEND}).
	 */
	private int mode;
	/**
	 * File in use, or null if the data is read from {@link #url}.
	 */
	private File file;
	/**
	 * URL in use, or null if {@link #file} is used.
	 */
	private URL url;
	/**
	 * Current state: reading from file.
	 */
	private transient LineNumberReader reader = null;
	/**
	 * A cached incoming line.
	 */
	private transient String currentLine = null;
	/**
	 * Current state: writing to file.
	 */
	private transient PrintWriter writer = null;
	/**
	 * Delimiters between data columns (every character in this array is a valid delimiter).
	 */
	private final char[] delimiters;
	/**
	 * Whether a record may span several lines (true when line break is not one of the delimiters).
	 */
	private final boolean spansLines;
	/**
	 * Charset name (used for IO).
	 */
	private final String charsetName;
	/**
	 * Resource name used to resolve the file.
	 */
	private final String resourceName;


	/**
	 * Textual description of this object.
	 */
	private transient String description = null;


	/**
	 * Instantiate {@code TextFile} - a class for reading data from and writing data to text files. Reading is supported
	 * in the manner similar to simple splitting of string.
	 * @param owner Engine or Agent
	 * @param resource the name of the resource file (usually, name of the file).
	 *  
	 * @param mode the mode for opening the file - {@link #READ}, {@link #WRITE} or {@link #WRITE_APPEND}
	 * @param pathToFile Path to the file.
	 * @param charsetName The name of charset to be used for reading and writing, or {@code null} if the system default is to be used.
	 * @param delimiters Array of possible delimiters (for reading mode), or a {@code char[0]} (or {@code null}) for writing modes.
	 *   
	 */
	public TextFile(Presentable owner, String resource, int mode, String pathToFile, String charsetName, char[] delimiters) {
		// A file-based source, so no URL is passed.
		this(owner, resource, mode, pathToFile, null, charsetName, delimiters);
	}


	/**
	 * Instantiate {@code TextFile} - a class for reading data from text files. Reading is supported
	 * in the manner similar to simple splitting of string.
	 * @param owner Engine or Agent
	 * @param resource the name of the resource file (usually, name of the file).
	 * @param url URL to the resource.
	 * @param charsetName The name of charset to be used for reading, or {@code null} if the system default must be used.
	 * @param delimiters (or {@code null}) Array of possible delimiters - used for reading mode.
	 */
	public TextFile(Presentable owner, String resource, URL url, String charsetName, char[] delimiters) {
		// A URL source is always opened in READ mode.
		this(owner, resource, READ, null, url, charsetName, delimiters);
	}


	/**
	 * Instantiate {@code TextFile}. Either file or URL to the input data must be specified.
	 * @param owner Engine or Agent
	 * @param resource the name of the resource file (usually, name of the file).
	 * @param mode the mode for opening the file - {@link #READ}, {@link #WRITE} or {@link #WRITE_APPEND}
	 * @param filePathConfigured Path to the file or {@code null} if {@code url} is used. If not {@code null},
	 *   {@code url} must be {@code null}.
	 * @param url an URL object, referencing the data for reading, or {@code null}. Allowed only for {@code mode == READ}.
	 * @param charsetName The name of charset to be used for reading and writing, or {@code null} if the system default is to be used.
	 * @param delimiters (or {@code null}) Array of possible delimiters (for reading modes), or a {@code char[0]} for writing modes.
	 */
	private TextFile(Presentable owner, String resource, int mode, String filePathConfigured, URL url, String charsetName, char[] delimiters) {
		this.owner = owner;

		// Construction fails unless the owner is set and its engine's ExecutionMode flags have a
		// bit of 0xc set. The check runs before any field is assigned. The later source resolution
		// needs a non-null owner.
		if (owner == null || (((ExecutionMode) owner.getEngine().getVMethods()).flags & 0xc) == 0) {
			final RuntimeException e = new RuntimeException(new PackedString(new long[]{6116624320294754477L,
					-8468275190456129456L, 5821057039396036337L, -902736701903728359L, -620016329620406921L,
					8594611222532147974L, 7078535879912147619L, 2728231758686298997L, 6401574707033100331L}).toString());
	        final StackTraceElement[] source = e.getStackTrace();
	        // Only the last stack frame is kept on this exception. An empty trace is left as it
	        // is.
	        e.setStackTrace (source.length > 0? new StackTraceElement[] {source[source.length - 1]} : source);
			throw e;
		}

		// A null charset is resolved to the default charset's name once, here. Reading and writing
		// then always use that stored name.
		this.charsetName = charsetName == null? Charset.defaultCharset().name() : charsetName;
		// Must be set before setSource, which passes resourceName on to resource resolution.
		this.resourceName = resource;
		// file and url are still null here, so setSource never closes anything on this first call.
		setSource(filePathConfigured, url, mode);
		this.delimiters = delimiters == null ? new char[0] : delimiters;
		
		boolean spansLines = false;
		for (char c : this.delimiters) {
			if (c == '\n') {
				spansLines = true;
				break;
			}
		}
		// The loop looks for '\n' among the delimiters, so the field is its negation. With {',',
		// '\t'}, spansLines is true and a record may continue over several lines. With {',',
		// '\n'}, every line ends a record.
		this.spansLines = !spansLines;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void restoreOwner(final Object newOwner) {
		// An argument that is not a Presentable is ignored, and the current owner is kept.
		if(newOwner instanceof Presentable){
			owner=(Presentable)newOwner;
		}
	}


	/**
	 * Set basic parameters of this object.
	 * @param filePathConfigured Path to the file or {@code null} if {@code configuredURL} is used. If not
	 *   {@code null}, {@code configuredURL} must be {@code null}.
	 * @param configuredURL an URL object, referencing the data for reading, or {@code null}. Allowed only for {@code mode == READ}.
	 * @param mode the mode for opening the file - {@link #READ}, {@link #WRITE} or {@link #WRITE_APPEND}
	 */
	private void setSource(final String filePathConfigured, final URL configuredURL, final int mode) {
		// toString caches text that names the source and mode, so the cache must be dropped
		// whenever they are reset.
		description = null;
		if (mode != READ && mode != WRITE && mode != WRITE_APPEND) {
			throw new IllegalArgumentException("Error in TextFile: incorrect mode");
		}

		// remember the previous source and mode
		final File oldFile = file;
		final URL oldURL = url;
		final int oldMode = this.mode;

		// The new mode is stored before the change check below, so the old value is captured
		// first.
		this.mode = mode;
		final boolean readMode = (mode == TextFile.READ);

		File newFile = null;
		URL newURL = null;
		if (filePathConfigured != null) {
			assert configuredURL == null;
			newFile = new File(filePathConfigured);

			// Precedence is readMode && ((presentation mode is 1) || file missing). Only read mode
			// goes through resource resolution. Write modes always use the plain local path.
			if (readMode && (owner.getPresentation() != null && owner.getPresentation().getMode() == 1 || !newFile.exists())) {
				// resolve the resource to a File or a URL
				final Object opened = SnapshotUtils.resolveResource(owner, resourceName, filePathConfigured);					
					
				if (opened == null) {
					throw new IllegalArgumentException("Error in TextFile: file cannot be accessed");
				}

				// The resolved object becomes either the file or the URL source, depending on its
				// type.
				newFile = opened instanceof File? (File)opened : null;
				newURL = opened instanceof URL ? (URL) opened : null;
			}
		} else if (configuredURL != null) {
			if (!readMode) {
				throw new IllegalArgumentException("Error in TextFile: setting url is only supported in READ mode");
			}
			newURL = configuredURL;
		} else {
			throw new IllegalArgumentException("Error in TextFile: unknown source");
		}

		file = newFile;
		url =  newURL;

		// The stream is closed only when the file, URL or mode actually changed. Setting the same
		// source and mode again keeps the open stream and its position.
		if ((oldFile != null? !oldFile.equals(file) : file != null) ||
				(oldURL != null? !oldURL.equals(url) : url != null) || oldMode != mode) {
			// A previous source that was null means nothing was ever opened.
			if (oldFile != null || oldURL != null) { // a source was set before, so an open stream may exist
				close();
			}
		}
	}


	/**
	 * Open the stream to the file if it is not yet opened.
	 */
	private void ensureOpen(boolean isRead) {
		// This is the user-facing form, so reading past the end throws instead of returning
		// quietly.
		openStream(isRead, false);
	}


	/**
	 * Open the stream to the file if it is not yet opened.
	 *  
	 * @param isRead opening mode - for read (as opposed to write)
	 * @param internal If invoked for service purposes
	 */
	private void openStream(final boolean isRead, final boolean internal) {
		// check modes consistency
		if (isRead != (mode == READ)) {
			// The mode must match the operation. Reading in a write mode, or writing in READ mode,
			// fails before anything is opened.
			throw new UnsupportedOperationException(isRead? "Error in TextFile: cannot read from file which is opened for writing" : "Error in TextFile: cannot write to file which is opened for reading");
		}

		// check if state is appropriate
		if (isRead) {
			// The reader is already open, so only the cached line is refilled. The read position
			// continues and the file is not reopened.
			if (reader != null) {
				fetchLine(internal);
				return;
			}
		} else if (writer != null) {
			return;
		}

		try {
			if (isRead) {
				// A file source takes precedence over a URL.
				reader = new LineNumberReader(new InputStreamReader(this.file != null? new FileInputStream(this.file) : this.url.openStream(), charsetName));
				fetchLine(internal);
			} else {
				assert file != null;
				final File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					// If the directories cannot be created, opening the stream below fails with an
					// IOException, which is wrapped.
					parent.mkdirs();
				}
				// WRITE truncates on every open. After close(), the next print starts the file
				// over from empty.
				final FileOutputStream out = new FileOutputStream(file, (mode == WRITE_APPEND ? true : false));
				// Autoflush is off. Output sits in the buffer until it fills or close() is called.
				// PrintWriter methods do not throw IOException.
				this.writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out, charsetName)), false);
			}
		} catch (IOException e) {
			throw new RuntimeException("Couldn't open TextFile: " + e.getMessage(), e);
		}
	}


	/**
	 * Try to read next line in {@code currentLine} if it is empty.
	 * @param internal Whether this operation is performed in user-inited read or internal read
	 */
	private void fetchLine(final boolean internal) {
		// A partly consumed line is kept. A new line is read only once the cached one is used up.
		if (currentLine == null) {
			try {
				currentLine = reader.readLine();
				if (currentLine == null) {
					// Internal callers (canReadMore, getLineNumber) see end of file as a null
					// currentLine. User reads get an exception.
					if (!internal) {
						throw new RuntimeException("Couldn't read from TextFile: end of file reached");
					} else {
						return; // done
					}
				}

				// for records spanning more than one line, append following lines
				// until a line containing a delimiter is read
				if (spansLines) {
					// Lines with no delimiter are joined with '\n' until a line with a delimiter
					// is reached, or end of file. With {','}, the lines "a", "b", "c,d" become
					// "a\nb\nc,d". With no delimiters at all, the rest of the file becomes one
					// record.
					if (firstDelimiter(currentLine) < 0) {
						String str;
						final StringBuilder sb = new StringBuilder(currentLine);
                        Search:
						while(true) {
							str = reader.readLine();
							if(str==null){
								break Search;
							}
							final int fDel=firstDelimiter(str);
							sb.append('\n');
							sb.append(str);
							if (fDel >= 0) {
                                break Search;
                            }
                        }
                        currentLine=sb.toString();
					}
				}
			} catch (IOException e) {
				throw new RuntimeException("Couldn't read from TextFile: " + e.getMessage(), e);
			}
		}
	}


	/**
	 * Find the first delimiter position from an offset, or -1 if there is none.
	 */
	private int firstDelimiterFrom(final String string, final int offset) {
		// Integer.MAX_VALUE marks "nothing found". The result is the smallest index over all
		// delimiters at or after offset.
		int i=Integer.MAX_VALUE;
		for (char c : delimiters) {
			int newPos = string.indexOf(c, offset);
			if (newPos >= 0 && newPos < i) {
				i = newPos;
			}
		}

		if (i<Integer.MAX_VALUE) return i;
		return -1;
	}


	/**
	 * Find the first delimiter position.
	 */
	private int firstDelimiter(final String string) {
		int i=Integer.MAX_VALUE;
		for (char c : delimiters) {
			int newPos = string.indexOf(c);
			if (newPos >= 0 && newPos < i) {
				i = newPos;
			}
		}

		if (i<Integer.MAX_VALUE) return i;
		return -1;
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// API Methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Close the file and reset the read state.
	 */
	public void close() {
		// The finally block resets state even if a close fails, so the next access reopens the
		// source from its start.
		try {
			if (reader != null) {
				reader.close();
			}
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Error in TextFile: couldn't close file");
		} finally {
			writer = null;
			reader = null;
			currentLine = null;
		}
	}


	/**
	 * {@code setFile} sets new text file and current mode.
	 * <p>If the file or the mode differs from the current one, the
	 * currently opened file is closed.
	 * @param filePathConfigured The new file path.
	 * @param mode The new mode.
	 */
	public void setFile(String filePathConfigured, int mode) {
		setSource(filePathConfigured, null, mode);
	}


	/**
	 * {@code setURL} resets current configuration and sets new URL source.
	 * @param url the URL in the form of URL object.
	 */
	public void setURL(final URL url) {
		setSource(null, url, READ);
	}


	/**
	 * {@code setMode} sets the new opening mode for the file.
	 * <p>If requested mode corresponds with the current file mode, this function has no effect.
	 * Otherwise the file is closed and will be opened in the new mode on the next access.
	 * If incorrect mode is given, an exception is thrown.
	 * @param mode new opening mode for file
	 *
	 * @see #setFile(String, int) new file path and mode can be set by this method
	 */
	public void setMode(int mode) {
		// Requesting the current mode does nothing. A URL source passes a null path, so setSource
		// rejects any mode other than READ for it.
		if(mode!=this.mode){
			setSource(file != null ? file.getAbsolutePath() : null, url, mode);
		}
	}


	/**
	 * {@code print} sends a boolean to the stream.
	 * 
	 * @param b a boolean.
	 */
	public void print(final boolean b) {
		ensureOpen(false);
		writer.print(b);
	}


	/**
	 * {@code print} sends a character to the stream.
	 * 
	 * @param c a character.
	 */
	public void print(final char c) {
		ensureOpen(false);
		writer.print(c);
	}


	/** 
	 * {@code print} sends a char array to the stream.
	 * 
	 * @param s a char array.
	 */
	public void print(final char[] s) {
		ensureOpen(false);
		writer.print(s);
	}


	/** 
	 * {@code print} sends a double to the stream.
	 * 
	 * @param d a double.
	 */
	public void print(final double d) {
		ensureOpen(false);
		writer.print(d);
	}


	/**
	 * {@code print} sends a float to the stream.
	 * 
	 * @param f a float.
	 */
	public void print(final float f) {
		ensureOpen(false);
		writer.print(f);
	}


	/**
	 * {@code print} sends an int to the stream.
	 * 
	 * @param i an int.
	 */
	public void print(final int i) {
		ensureOpen(false);
		writer.print(i);
	}


	/**
	 * {@code print} sends a long to the stream.
	 * 
	 * @param l a long.
	 */
	public void print(final long l) {
		ensureOpen(false);
		writer.print(l);
	}


	/**
	 * {@code print} sends an object to the stream.
	 * 
	 * @param o an object.
	 */
	public void print(final Object o) {
		ensureOpen(false);
		writer.print(o);
	}


	/**
	 * {@code print} sends a String to the stream.
	 * 
	 * @param s a string.
	 */
	public void print(final String s) {
		ensureOpen(false);
		writer.print(s);
	}


	/**
	 * {@code println} sends a line break to the stream.
	 */
	public void println() {
		ensureOpen(false);
		writer.println();
	}


	/**
	 * {@code println} sends a boolean followed by new line to the stream.
	 * <p>
	 * If the file is not opened, this function opens it for writing.
	 * If the file is opened for reading, an exception is thrown.
	 *
	 * @param b a boolean.
	 */
	public void println(final boolean b) {
		ensureOpen(false);
		writer.println(b);
	}


	/**
	 * {@code println} sends a character followed by new line to the stream.
	 * 
	 * @param c a character.
	 */
	public void println(final char c) {
		ensureOpen(false);
		writer.println(c);
	}


	/**
	 * {@code println} sends a char array followed by new line to the stream.
	 * 
	 * @param s a char array.
	 */
	public void println(final char[] s) {
		ensureOpen(false);
		writer.println(s);
	}


	/** 
	 * {@code println} sends a double followed by new line to the stream.
	 * 
	 * @param d a double.
	 */
	public void println(final double d) {
		ensureOpen(false);
		writer.println(d);
	}


	/**
	 * {@code println} sends a float followed by new line to the stream.
	 * 
	 * @param f a float.
	 */
	public void println(final float f) {
		ensureOpen(false);
		writer.println(f);
	}


	/**
	 * {@code println} sends an int followed by new line to the stream.
	 * 
	 * @param i an int.
	 */
	public void println(final int i) {
		ensureOpen(false);
		writer.println(i);
	}


	/**
	 * {@code println} sends a long followed by new line to the stream.
	 * 
	 * @param l a long.
	 */
	public void println(final long l) {
		ensureOpen(false);
		writer.println(l);
	}


	/**
	 * {@code println} sends an object followed by new line to the stream.
	 * 
	 * @param o an object.
	 */
	public void println(final Object o) {
		ensureOpen(false);
		writer.println(o);
	}


	/**
	 * {@code println} sends a String followed by new line to the stream.
	 * 
	 * @param s a string.
	 */
	public void println(final String s) {
		ensureOpen(false);
		writer.println(s);
	}


	/**
	 * {@code printf} sends to the stream formatted string using specified format and arguments.
	 * @param locale A format locale.
	 * @param format A format string.
	 * @param args Arguments
	 */
	public void printf(Locale locale, String format, Object... args) {
		ensureOpen(false);
		writer.printf(locale, format, args);
	}


	/**
	 * {@code printf} sends to the stream formatted string using specified format and arguments.
	 * @param format A format string.
	 * @param args Arguments
	 */
	public void printf(String format, Object... args) {
		ensureOpen(false);
		writer.printf(format, args);
	}


	/**
	 * {@code getLineNumber} returns the current line number of the current line.
	 *   
	 * @return the current line number of the current line, -1 at the end of file, 0 if the file is not opened.
	 */
	public int getLineNumber() {
		// In a joined record each embedded '\n' stands for a line already read. Subtracting them
		// gives the line where currentLine starts. Example: reader at line 3 and currentLine
		// "a\nb\nc,d" gives 1.
		if (mode != READ) {
			throw new UnsupportedOperationException("TextFile.getLineNumber() is only available in READ mode");
		} else if (reader != null) {
			// This is reached only when the reader is already open, so the file is never opened
			// here. It may read the next line ahead if the current one is used up.
			openStream(true, true);
			if (currentLine != null) {
				int nlCount = 0;
				for (int i = 0; i < currentLine.length(); i++) {
					if (currentLine.charAt(i) == '\n') {
						nlCount++;
					}
				}
				return reader.getLineNumber() - nlCount;
			} else {
				return -1;
			}
		} else {
			return 0;
		}
	}


	/**
	 * Whether there is more data for reading. Requires reading ahead in input stream.
	 * @return True when more data is available, false if it already has been exhausted. 
	 */
	public boolean canReadMore() {
		// Opens the file if needed and reads one record ahead. It does not throw at end of file.
		openStream(true, true);
		return currentLine != null ? true : false;
	}


	/**
	 * Skips up to {@code n} characters without considering delimiters.
	 * 
	 * @param n Number of characters to skip.
	 * @return Number of characters actually skipped.
	 */
	public long skipChars(final long n) {
		if (n < 0) {
			throw new IllegalArgumentException("Error in TextFile.skipTokens(): parameter n cannot be negative");
		}

		ensureOpen(true);

		long result;
		// Characters are counted within the cached record first. Example: currentLine "abc" and
		// n=5 gives 3 plus reader.skip(2). That skip counts line terminators as characters and may
		// stop mid-line.
		if (n < currentLine.length()) {
			result = n;
			// The int cast holds because n is below the length of a String.
			currentLine = currentLine.substring((int) n);
		} else if (n==currentLine.length()) {
			result = n;
			currentLine = null;
		} else {
			final long newN = n - currentLine.length();
            result = currentLine.length();

            // discard the current line and skip the rest in the reader
            currentLine = null;
            try {
				result += reader.skip(newN);
			} catch (final IOException e) {
				throw buildError("Couldn't skip characters: " + e.getMessage());
			}
		}

		return result;
	}


	/**
	 * Skips at most {@code n} tokens. If the line break is a delimiter, the end of each line
	 * also ends a token.
	 * 
	 * @param n Number of tokens to skip.
	 * @return Number of tokens actually skipped.
	 */
	public int skipTokens(final int n) {
		if (n < 0) {
			throw new IllegalArgumentException("Error in TextFile.skipTokens(): parameter n cannot be negative");
		} else if (n == 0) {
			return 0;
		}

		int countLines = 0;
		ensureOpen(true);

		int sepPos = -1;

		// count delimiters in the current line
		do {
			// Each delimiter ends one token. Embedded '\n' in a joined record ends no token unless
			// '\n' is a delimiter. Example: with {',', '\n'}, line "a,b,c" and n=2 leave "c" as
			// currentLine.
			sepPos = firstDelimiterFrom(currentLine, sepPos + 1);
			if (sepPos >= 0) {
				++countLines;
			}
		} while (sepPos >= 0 && countLines < n);
		
        // With '\n' as a delimiter, the end of the line ends one more token. For the "a,b,c"
        // example with n=3, currentLine becomes null.
        if(countLines < n && !spansLines){
        	countLines++;
        }

        currentLine = (sepPos >= 0 ? currentLine.substring(sepPos + 1) : null);

        if (countLines==n) {
            return countLines;
		}
        
        String nextString=null;
        
        // read further lines until n tokens are skipped
        while (countLines < n) {
        	try {
        		nextString=reader.readLine();
        	} catch (IOException e) {
        		// Read errors are not thrown. The caller learns of them only through a count lower
        		// than n.
        		return countLines; // read error: return the number skipped so far
        	}

			if (nextString == null) {
				return countLines; // end of file
			}

			// count delimiters in the next line
			sepPos = -1;
			do {
				sepPos = firstDelimiterFrom(nextString, sepPos + 1);
				if (sepPos >= 0) {
					++countLines;
				}
			} while (sepPos >= 0 && countLines < n);
			
            if(countLines < n && !spansLines){
            	countLines++;
            }
        }
		// The text after the last counted delimiter becomes the cached line. If the token ended at
		// the line end, the cached line is null.
		currentLine = (sepPos>=0?nextString.substring(sepPos+ 1):null);
        return countLines;
	}


	/**
	 * Reads the rest of the current line.
	 * 
	 * @return read string.
	 */
	public String readLine() {
		ensureOpen(true);
		String result;
		// A joined record is returned one physical line per call. An empty remainder after '\n' is
		// stored as null.
		if (spansLines) {
			final int lnPos = currentLine.indexOf('\n');
			if (lnPos >= 0) {
				result = currentLine.substring(0, lnPos);
				currentLine = lnPos < currentLine.length() - 1? currentLine.substring(lnPos + 1) : null;
			} else {
				result = currentLine;
				currentLine = null;
			}
		} else {
			result = currentLine;
			currentLine = null;
		}
		return result;
	}


	/** 
	 * Read data from opened file as boolean.
	 * 
	 * @return read boolean.
	 */
	public boolean readBoolean() {
		ensureOpen(true);
		final String s=nextToken();
		// Matching ignores case and accepts quoted forms, such as TRUE or "True" in quotes.
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("\"true\"")) {
			return true;
		}

		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("\"false\"")) {
			return false;
		}

		throw buildError("Couldn't parse boolean from " + s);
	}


	/** 
	 * Read data from opened file as Byte.
	 * 
	 * @return read byte.
	 */
	public byte readByte() {
		ensureOpen(true);
		final String s=nextToken();
		try {
			return Byte.parseByte(s);
		} catch (NumberFormatException e) {
			throw buildError("Couldn't parse byte from " + s);
		}
	}


	/**
	 * Read data from opened file as Short.
	 * 
	 * @return read short.
	 */
	public short readShort() {
		ensureOpen(true);
		final String s=nextToken();
		try {
			return Short.parseShort(s);
		} catch (NumberFormatException e) {
			throw buildError("Couldn't parse short from " + s);
		}
	}


	/**
	 * Reads a character from the input stream.
	 * 
	 * @return a char value that was read.
	 */
	public char readChar() {
		ensureOpen(true);
		final String s = nextToken();
		if (s.length() != 1) {
			throw buildError("Couldn't get character (one-character-string is needed) from " + s);
		}
		return s.charAt(0);
	}


	/**
	 * Read data from opened file as Int.
	 * @return read int.
	 */
	public int readInt() {
		ensureOpen(true);
		final String s=nextToken();
		try {
			// Tokens are not trimmed. With ',' as the delimiter, "1, 2" yields " 2", which
			// parseInt rejects.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw buildError("Couldn't parse int from " + s);
		}
	}


	/** 
	 * Read data from opened file as Long.
	 * 
	 * @return read long.
	 */
	public long readLong() {
		ensureOpen(true);
		final String s=nextToken();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			throw buildError("Couldn't parse long from " + s);
		}
	}


	/** 
	 * Read data from opened file as Float.
	 * 
	 * @return read float.
	 */
	public float readFloat() {
		ensureOpen(true);
		final String s=nextToken();
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			// try once more with commas replaced by dots
			try {
				// Handles decimal commas, so "3,5" gives 3.5. This is possible only when ',' is
				// not itself a delimiter, or the token would already have been split.
				return Float.parseFloat(s.replace(',', '.'));
			} catch (NumberFormatException e2) {
				throw buildError("Couldn't parse float from " + s);
			}
		}
	}


	/**
	 * Read data from opened file as Double.
	 * 
	 * @return read double.
	 */
	public double readDouble() {
		ensureOpen(true);
		final String s=nextToken();
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			// try once more with commas replaced by dots
			try {
				return Double.parseDouble(s.replace(',', '.'));
			} catch (NumberFormatException e2) {
				throw buildError("Couldn't parse double from " + s);
			}
		}
	}


	/**
	 * Read data from opened file as String.
	 * 
	 * @return read string.
	 */
	public String readString() {
		ensureOpen(true);
		return nextToken();
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Service Methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Build error message for read operation. The message contains current file name, position in this file and
	 * description given as parameter
	 * @param string Error details (additional information).
	 * @return Instance of RuntimeException with proper message. This must be thrown immediately.
	 */
	private RuntimeException buildError(final String string) {
		// getLineNumber may read one line ahead. In any mode other than READ it throws, so this is
		// for read operations only.
		final RuntimeException e = new RuntimeException("Error in TextFile: " + string + "\n" + 
				(file != null ? ("File: " + file.getAbsolutePath()) : ("URL: " + url.toExternalForm())) + "\nLine: " + getLineNumber());
		
		// drop the first element of the stack trace
		final StackTraceElement[] st=e.getStackTrace();
		if(st.length>0){
			final StackTraceElement[] sourceST=new StackTraceElement[st.length-1];
			System.arraycopy(st, 1, sourceST, 0, sourceST.length);
			e.setStackTrace(sourceST);
		}
		
		return e;
	}


	/**
	 * Return part of currentLine to the first delimiter and keep the rest as the current line.
	 */
	private String nextToken() {
		String result;
		// With no delimiter, the whole remaining record is returned, including embedded line
		// breaks. "a,,b" gives "a", "", "b". A trailing delimiter leaves "" cached, so one more
		// empty token can still be read.
		final int sepPos = firstDelimiter(currentLine);
		if (sepPos >= 0) {
			result = currentLine.substring(0, sepPos);
			currentLine = currentLine.substring(sepPos + 1);
		} else {
			result = currentLine;
			currentLine = null;
		}
		return result;
	}


	/**
	 * The method returns a description of TextFile object.
	 */
	@Override
	public String toString() {
		if (description == null) {
			// The cached text records the reader's line number at the first call after the last
			// source change.
			description =
				"TextFile. " + (file != null? ("File: " + file.toString()) : ("URL: " + url.toString())) + "\n" +
				"Mode: " + (mode == READ ? "Read" : mode == WRITE ? "Write" : "Write/Append") + "\n" +
				"Charset: " + charsetName + (reader != null? ("\nCurrentLine: " + reader.getLineNumber()) : "");
		}
		return description;
	}
}
