/*
 * Rebuilds a string from longs: the first long seeds java.util.Random, and each later long is
 * XORed with its next value. The results become little-endian 8-byte groups, decoded as UTF-8 and
 * cut at the first NUL. The private pack method runs these steps backwards from a random nonzero
 * seed, writing the seed and masked groups as hex long literals within text this class itself
 * produces.
 */
package com.xj.anylogic.engine.internal.support;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class PackedString {
	public PackedString(long[] src) {
		int n = src.length;
		// The seed yields no bytes, so n longs give 8*(n-1) bytes; a one-element array gives an
		// empty string.
		byte[] buffer = new byte[8 * (n - 1)];
		long seed = src[0];
		Random r = new Random(seed);
		for (int i = 1; i < n; i++) {
			long mask = r.nextLong();
			long value = src[i] ^ mask;
			writePackedLong(value, buffer, 8 * (i - 1));
		}
		String str;
		try {
			str = new String(buffer, UTF8_CHARSET);
		} catch (UnsupportedEncodingException ex) {
			throw new AssertionError(ex);
		}
		// Zero padding in the last group decodes to NUL and is cut here, which is why pack rejects
		// strings containing NUL.
		int nullIndex = str.indexOf('\0');
		this.value = nullIndex != -1 ? str.substring(0, nullIndex) : str;
	}
	
	private static final void writePackedLong(long value, byte[] buffer, int position) {
		// Clamped so a final short group writes only the bytes that fit.
		int nEnd = Math.min(buffer.length, position + 8);
		for (int i = position; i < nEnd; i++) {
			buffer[i] = (byte) value;
			value >>= 8;
		}
	}
	
	private static final long readPackedLong(byte[] buffer, int position) {
		long result = 0;
		// Bytes are read from highest to lowest so the byte at position ends in the low 8 bits,
		// matching writePackedLong; missing tail bytes read as zero.
		int nStart = Math.min(buffer.length, position + 8);
		int i = nStart;
		while (--i >= position) {
			result <<= 8;
			result |= buffer[i] & 0xFF;
		}
		return result;
	}
	
	private static String pack(String value) {
		if (value.indexOf(0) != -1) {
			throw new IllegalArgumentException(new PackedString(new long[]{ 2598583114197433456L, -2532951909540716745L, 1850312903926917213L, -7324743161950196342L, 3319654553699491298L }).toString());
		}
		byte[] bytes;
		try {
			bytes = value.getBytes(UTF8_CHARSET);
		} catch (UnsupportedEncodingException ex) {
			throw new AssertionError(ex);
		}
		Random r0 = new Random();
		long seed;
		while ((seed = r0.nextLong()) == 0) {
			// a zero seed is not used
		}
		Random r = new Random(seed);
		StringBuffer result = new StringBuffer(new PackedString(new long[]{ -6733388613909857970L, -557652741307719956L, 563088487624542180L, 5623833171491374716L, -2309350771052518321L, 2627844803624578169L }).toString());
		appendHex(result, seed);
		for (int i = 0, n = bytes.length; i < n; i += 8) {
			long mask = r.nextLong();
			long value0 = readPackedLong(bytes, i);
			long value1 = value0 ^ mask;
			result.append(", ");
			appendHex(result, value1);
		}
		result.append(new PackedString(new long[]{ 4756003162039514438L, -7241174029104351587L, 2576762727660584163L, 2432800632635846553L }).toString());
		result.append(
			value
			.replaceAll(
				"\\\\",
				new PackedString(new long[]{ 7866777055383403009L, -5101749501440392498L }).toString()
			)
			.replaceAll(
				"\"",
				new PackedString(new long[]{ -8797265930671803829L, -5738757606858957305L }).toString()
			)
		);
		result.append(new PackedString(new long[]{ -4228881123273879289L, 1823585417647083411L }).toString());
		return result.toString();
	}
	
	private static final void appendHex(StringBuffer buffer, long value) {
		buffer.append("0x");
		buffer.append(Long.toHexString(value).toUpperCase());
		buffer.append('L');
	}
	
	public final String toString() {
		return value;
	}

	private final String value;
	
	private static final String UTF8_CHARSET = new String(new char[]{ 'U', 'T', 'F', '8' });
}
