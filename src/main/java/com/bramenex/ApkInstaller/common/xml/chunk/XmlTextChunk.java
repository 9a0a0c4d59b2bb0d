/*
 * Holds text that XmlChunkIndex resolved from the pool; an index of -1 gives null.
 */
package com.bramenex.ApkInstaller.common.xml.chunk;

/**
 * Character data (type 0x0104).
 */
public class XmlTextChunk extends ResourceChunk {
	private final String text;

	XmlTextChunk(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
