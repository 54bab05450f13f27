package com.xj.anylogic.engine.internal.support;

public final class ExecutionMode extends Number {
	public ExecutionMode(final Number value) {
		this.value = value.intValue();
		
		// The bit rules below work on the value XOR MAGIC. intValue() and the other Number
		// accessors return the raw value, not this result.
		int x = this.value ^ MAGIC;
		
		// Keep at most one of the bits 2, 4 and 8 (checked in that order); if none is set, keep only bits 1 and 2.
		{
			if ((x & BIT_2) == BIT_2)
				x &= ~(BIT_8 | BIT_4);
			else if ((x & BIT_4) == BIT_4)
				x &= ~(BIT_8 | BIT_2);
			else if ((x & BIT_8) == BIT_8)
				x &= ~(BIT_4 | BIT_2);
			else
				x &= (BIT_2 | BIT_1);
		}
		
		// Keep at most one of the bits 1, 512 and 4096 (checked in that order).
		if ((x & BIT_1) == BIT_1)
			x &= ~(BIT_512 | BIT_4096);
		else if ((x & BIT_512) == BIT_512)
			x &= ~(BIT_1 | BIT_4096);
		else if ((x & BIT_4096) == BIT_4096)
			x &= ~(BIT_1 | BIT_512);
		
		this.encoded = x;
		this.flags = x;
	}
	
	
	@Override public final double doubleValue() { return this.value; }
	@Override public final float floatValue() { return this.value; }
	@Override public final int intValue() { return this.value; }
	@Override public final long longValue() { return this.value; }


	public static int getVersionCode() { return 12705; }
	public final int getLowBits() { return this.encoded & (BIT_2 | BIT_4 | BIT_8); }
	public final int getFlagBits() { return this.encoded & (BIT_1 | BIT_512 | BIT_4096); }
	public final int mode() { return getFlagBits(); }
	public final int getEncoded() { return this.encoded; }
	
	public final int ensureValid() {
		// Throws unless bit 4 or bit 8 survived the rules in the constructor, i.e. unless
		// getStatusBits() is non-zero.
		if ((this.encoded & (BIT_4 | BIT_8)) == 0) {
			final RuntimeException exception = new RuntimeException(
			  new PackedString(new long[]{
			     3650512095236650444L, -6513007588126307078L, 7685351331118466650L, -7024794877497171799L, 
			     -9029189204559092050L, -7311959838608465419L, 3421933365071884406L, 172598956148440694L
			  }).toString()
			);
			final StackTraceElement[] trace = exception.getStackTrace();
			// keep only the outermost stack frame
			exception.setStackTrace(trace.length > 0 ? new StackTraceElement[] {trace[trace.length - 1] } : trace);
			throw exception;
		}
		
		return this.value;
	}
	
	
	public final int getStatusBits() { return this.encoded & (BIT_4 | BIT_8); } 
	
	
	
	private final int value;
	/**
	 * encoded is transient and set only by the constructor, so a deserialized instance holds 0
	 * here.
	 */
	public final transient int encoded;
	/**
	 * The same bits as encoded, under the name most callers read.
	 */
	public final transient int flags;
	
	private static final long serialVersionUID = 8345962009736559013L;
	private static final int MAGIC = 0x31A2;
	private static int BIT_2 = 0x0002, BIT_4 = 0x0004, BIT_8 = 0x0008, MASK_14 = 0x000E;
	private static int BIT_1 = 0x0001, BIT_512 = 0x0200, BIT_4096 = 0x1000, FLAG_4609 = 0x1201, BIT_256 = 0x0100;
}
