package com.xj.anylogic.engine.internal.support;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This stream wrapper counts the bytes written to the stream and reports the running total through
 * {@link #onCountChanged(long)}.
 */
public class CountingOutputStream extends OutputStream {
	/**
	 * close and flush pass straight to the wrapped stream. The count starts at 0, whatever was
	 * written to that stream before.
	 */
	public CountingOutputStream(final OutputStream out) {
		super();
		this.out = out;
	}

	
	@Override
	public void close() throws IOException {
		out.close();
	}
	
	
	@Override
	public void flush() throws IOException {
		out.flush();
	}
	
	
	@Override
	public void write(final byte[] buffer, final int offset, final int count) throws IOException {
		out.write(buffer, offset, count);
		this.count += count;	// update counter only when the previous operation is successful
		onCountChanged(this.count);
	}


	@Override
	public void write(final byte[] buffer) throws IOException {
		// The count is added here directly from buffer.length. If the write throws, neither the
		// count nor the callback changes.
		out.write(buffer);
		this.count += buffer.length;
		onCountChanged(this.count);
	}


	@Override
	public void write(final int oneByte) throws IOException {
		out.write(oneByte);
		// The callback runs on the writing thread after every single byte, so overrides should be
		// cheap.
		++this.count;
		onCountChanged(this.count);
	}
	
	
	/**
	 * This event callback is called after each successful writing operation.
	 * 
	 * @param newCount  the current bytes count.
	 */
	public void onCountChanged(final long newCount) {
		// empty default implementation
	}


	private long getCount() { return count; }
	
	
	private final OutputStream out;
	private long count = 0;
}
