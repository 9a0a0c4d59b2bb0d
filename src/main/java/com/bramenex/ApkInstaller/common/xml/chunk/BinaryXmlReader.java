/*
 * Walks a byte array of Android binary resource chunks and wraps each top-level chunk in a parsed
 * object. readChunks steps from header to header with next. The static next and body helpers are
 * shared with the nested parsers (XmlChunkIndex, ResourcePackage), which read the same headers
 * inside a document or table.
 */
package com.bramenex.ApkInstaller.common.xml.chunk;

import com.bramenex.ApkInstaller.util.xml.arsc.ResourceTable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads Android's little-endian chunk format. Every chunk starts with a header: uint16 type,
 * uint16 header size, uint32 total size.
 */
public class BinaryXmlReader {
	private final ByteBuffer buf;

	public BinaryXmlReader(byte[] data) {
		buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * The top-level chunks: a resources.arsc gives one ResourceTable, a binary XML file one
	 * XmlChunkIndex; chunks of other types are skipped. Damaged input throws.
	 */
	public List<ResourceChunk> readChunks() {
		List<ResourceChunk> chunks = new ArrayList<>();
		// The pos + 8 bound stops at a trailing fragment too short to hold a full header.
		for (int pos = 0; pos + 8 <= buf.limit(); pos = next(buf, pos)) {
			int type = buf.getShort(pos);
			if (type == 0x0002) {
				chunks.add(new ResourceTable(buf, pos));
			} else if (type == 0x0003) {
				chunks.add(new XmlChunkIndex(buf, pos));
			}
		}
		return chunks;
	}

	/**
	 * Where the chunk at pos ends. A size below a header's 8 bytes would never move on, so it
	 * throws.
	 */
	public static int next(ByteBuffer buf, int pos) {
		int size = buf.getInt(pos + 4);
		if (size < 8) {
			throw new IllegalStateException("bad chunk size at " + pos);
		}
		return pos + size;
	}

	/** Start of the chunk's body: pos plus its header size. */
	public static int body(ByteBuffer buf, int pos) {
		// The mask reads the header size as unsigned, so a stored 0x001c gives pos + 28.
		return pos + (buf.getShort(pos + 2) & 0xffff);
	}
}
