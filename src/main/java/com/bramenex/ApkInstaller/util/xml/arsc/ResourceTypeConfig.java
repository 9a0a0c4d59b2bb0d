/*
 * Reads a type chunk's configuration block at a given offset in the constructor. It decides once
 * whether every byte after the size field is zero, and unpacks language, country and density into
 * fields so callers never touch the buffer again.
 */
package com.bramenex.ApkInstaller.util.xml.arsc;

import java.nio.ByteBuffer;

/**
 * The ResTable_config of a type chunk: uint32 size, uint16 mcc, mnc, char language[2],
 * country[2], uint8 orientation, touchscreen, uint16 density, then input, screen size, version
 * and the rest up to size.
 */
public class ResourceTypeConfig {
	private final boolean isDefault;
	private final byte[] language;
	private final byte[] country;
	private final int density;

	ResourceTypeConfig(ByteBuffer buf, int start) {
		boolean zero = true;
		// The size field counts itself, so the check runs from start+4 up to start+size; with a
		// size of 64 that is the bytes 4 through 63 after start.
		for (int i = start + 4, end = start + buf.getInt(start); i < end; i++) {
			zero &= buf.get(i) == 0;
		}
		isDefault = zero;
		language = unpack(buf.get(start + 8), buf.get(start + 9), 'a');
		country = unpack(buf.get(start + 10), buf.get(start + 11), '0');
		density = buf.getShort(start + 14) & 0xffff;
	}

	/**
	 * Two letters as they are, null when absent; with the high bit set, three letters packed
	 * 5 bits each (ISO 639-2 languages, UN M.49 regions).
	 */
	private static byte[] unpack(byte b0, byte b1, char base) {
		// A zero first byte means no value, and the second byte is then not looked at.
		if (b0 == 0) {
			return null;
		}
		if ((b0 & 0x80) == 0) {
			return new byte[]{b0, b1};
		}
		// Example with base 'a', b0=0x84 and b1=0x20: b1&0x1f=0 gives 'a',
		// (0x20>>5)|((0x84&0x03)<<3)=1 gives 'b', and (0x84&0x7c)>>2=1 gives 'b'.
		return new byte[]{(byte) (base + (b1 & 0x1f)),
				(byte) (base + ((b1 & 0xe0) >> 5 | (b0 & 0x03) << 3)), (byte) (base + ((b0 & 0x7c) >> 2))};
	}

	/** True for the configuration with no qualifier. */
	public boolean isDefault() {
		return isDefault;
	}

	/** The language's letters (as Locale.getLanguage() bytes), null for none. */
	public byte[] getLanguage() {
		return language;
	}

	/** The country's letters (as Locale.getCountry() bytes), null for none. */
	public byte[] getCountry() {
		return country;
	}

	/** The density in dpi: 0 for none, 0xfffe anydpi, 0xffff nodpi. */
	public int getDensity() {
		return density;
	}
}
