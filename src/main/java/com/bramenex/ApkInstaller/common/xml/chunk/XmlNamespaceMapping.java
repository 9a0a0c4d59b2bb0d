/*
 * Immutable prefix and URI pair. XmlChunkIndex keeps it in its map and reads its URI to give later
 * attributes their prefix.
 */
package com.bramenex.ApkInstaller.common.xml.chunk;

/**
 * A namespace start (type 0x0100): binds a prefix to a URI.
 */
public class XmlNamespaceMapping extends ResourceChunk {
	private final String prefix;
	private final String uri;

	XmlNamespaceMapping(String prefix, String uri) {
		this.prefix = prefix;
		this.uri = uri;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getUri() {
		return uri;
	}
}
