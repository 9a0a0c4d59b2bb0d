/*
 * Immutable holder that XmlChunkIndex fills for each attribute of a start tag: its name, its value
 * as text, and its namespace prefix.
 */
package com.bramenex.ApkInstaller.common.xml.chunk;

/**
 * An attribute of a start tag, its typed value already turned into text.
 */
public class XmlAttribute {
	/**
	 * Looked up by URI among the namespace starts seen so far, so a URI with no mapping also gives
	 * null.
	 */
	private final String namespacePrefix;
	private final String name;
	private final String value;

	XmlAttribute(String namespacePrefix, String name, String value) {
		this.namespacePrefix = namespacePrefix;
		this.name = name;
		this.value = value;
	}

	/** Null when the attribute has no namespace. */
	public String getNamespacePrefix() {
		return namespacePrefix;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
