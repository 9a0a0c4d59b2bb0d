/*
 * Immutable tag name plus the attribute list XmlChunkIndex built for it, kept as passed, in the
 * order the binary tag stores them.
 */
package com.bramenex.ApkInstaller.common.xml.chunk;

import java.util.List;

/**
 * A start tag (type 0x0102) with its attributes.
 */
public class XmlStartTagChunk extends ResourceChunk {
	private final String name;
	private final List<XmlAttribute> attributes;

	XmlStartTagChunk(String name, List<XmlAttribute> attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	public List<XmlAttribute> getAttributes() {
		return attributes;
	}
}
