/*
 * Decodes every string of a pool when it is constructed, so resolve is a plain array lookup. The
 * pool header gives the count, the UTF-8 flag and the data start. Each string's offset comes from
 * the table that follows the header.
 */
package com.bramenex.ApkInstaller.common.xml.chunk;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A string pool chunk (type 0x0001), UTF-8 or UTF-16.
 */
public class StringPoolChunk extends ResourceChunk {
	private final String[] strings;

	public StringPoolChunk(ByteBuffer buf, int start) {
		// Pool header after the chunk header: string count at +8, style count at +12, flags at
		// +16, strings start at +20.
		strings = new String[buf.getInt(start + 8)];
		boolean utf8 = (buf.getInt(start + 16) & 0x100) != 0;
		int data = start + buf.getInt(start + 20);
		int offsets = BinaryXmlReader.body(buf, start);
		for (int i = 0; i < strings.length; i++) {
			// Each table entry is four bytes and counts from the data start, not from the chunk.
			int pos = data + buf.getInt(offsets + i * 4);
			if (utf8) {
				// The length in UTF-16 units comes first (one or two bytes), then the length in bytes.
				pos += (buf.get(pos) & 0x80) != 0 ? 2 : 1;
				int len = buf.get(pos++) & 0xff;
				if ((len & 0x80) != 0) {
					// A set high bit makes the length two bytes: 0x81 0x05 gives (0x01 << 8) |
					// 0x05 = 261.
					len = (len & 0x7f) << 8 | buf.get(pos++) & 0xff;
				}
				// Array indices equal buffer positions because BinaryXmlReader wraps the whole
				// array from index 0.
				strings[i] = new String(buf.array(), pos, len, Charset.forName("UTF-8"));
			} else {
				int len = buf.getShort(pos) & 0xffff;
				pos += 2;
				if ((len & 0x8000) != 0) {
					// UTF-16 lengths count 16-bit units, hence len * 2 bytes below; a set high bit
					// widens the length to 31 bits over two units.
					len = (len & 0x7fff) << 16 | buf.getShort(pos) & 0xffff;
					pos += 2;
				}
				strings[i] = new String(buf.array(), pos, len * 2, Charset.forName("UTF-16LE"));
			}
		}
	}

	/**
	 * The string at index; null for -1, which marks "no string".
	 */
	public String resolve(int index) {
		return index < 0 ? null : strings[index];
	}
}
