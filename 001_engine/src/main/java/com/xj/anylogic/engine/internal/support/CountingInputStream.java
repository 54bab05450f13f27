package com.xj.anylogic.engine.internal.support;

import java.io.IOException;
import java.io.InputStream;

/**
 * This stream wrapper counts the bytes read from the stream and reports the running total through
 * {@link #onCountChanged(long)}.
 */
@SuppressWarnings("javadoc")
public class CountingInputStream extends InputStream {
	public CountingInputStream(final InputStream in) {
		super();
		this.in = in;
	}

	
	@Override
	public int available() throws IOException {
		return in.available();
	}


	@Override
	public void close() throws IOException {
		in.close();
	}
	
	
	@Override
	public void mark(final int readLimit) {
		in.mark(readLimit);
		// markedCount starts at 0, so a reset without an earlier mark rewinds the count to 0 if
		// the wrapped stream allows it.
		this.markedCount = this.count;	// store current bytes count so far for this mark
	}


	@Override
	public boolean markSupported() {
		return in.markSupported();
	}
	
	
	@Override
	public int read() throws IOException {
		final int value = in.read();
		// End of stream (-1) is not counted.
		if (value >= 0) {	// did we get a byte? update the count state
			++this.count;
			onCountChanged(this.count);
		}
		return value;
	}


	@Override
	public int read(final byte[] buffer, final int offset, final int count) throws IOException {
		final int int_count = in.read(buffer, offset, count);
		// Only positive results are added; 0 and -1 leave the total and the callback untouched.
		// Example: asking for 10 bytes when 4 remain adds 4.
		if (int_count > 0) {	// did we read bytes to the buffer? update the count state
			this.count += int_count;
			onCountChanged(this.count);
		}
		return int_count;
	}


	@Override
	public int read(final byte[] buffer) throws IOException {
		final int int_count = in.read(buffer);
		if (int_count > 0) {	// did we read bytes to the buffer? update the count state
			this.count += int_count;
			onCountChanged(this.count);
		}
		return int_count;
	}


	@Override
	public void reset() throws IOException {
		in.reset();
		// Example: mark at 100, read 30, reset; the count returns to 100 and is reported, so
		// callbacks can see the total decrease. If in.reset() throws, the count is unchanged.
		if (this.count != this.markedCount) { // count state update happens only for actually reset input stream
			this.count = this.markedCount;
			onCountChanged(this.count);
		}
	}


	@Override
	public long skip(final long n) throws IOException {
		// skip may cover fewer than n bytes; only the number actually skipped is added.
		final long count = in.skip(n);
		if (count > 0L) {	// did we skip at least one byte? update the count state
			this.count += count;
			onCountChanged(this.count);
		}
		return count;
	}
	
	
	@Override
	public String toString() {
		return in.toString();
	}


	/**
	 * This event callback is called after each operation that changes the bytes count.
	 * 
	 * @param newCount  the current bytes count.
	 */
	public void onCountChanged(final long newCount) {
		/* empty default implementation */
	}


	private long getCount() { return count; }
	

	private final InputStream in;
	private long count = 0;
	private long markedCount = 0;
}
