/*
 * Accumulates XML text from a stream of calls. appendTagName opens an element, appendAttribute
 * adds to it while it is open, and appendText or the next tag closes it. A stack of open names
 * supplies the end tags and the indent, four spaces a level. Two flags decide whether the open tag
 * still lacks its '>' and whether an end tag needs a line break. Calls must nest, each
 * appendEndTag matching one appendTagName.
 */
package com.bramenex.ApkInstaller.common.xml.writer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds indented XML text. A start tag stays open for attributes until the next call that writes
 * anything else; an element with no content is closed as "<name/>".
 */
public class XmlStringBuilder {
	private final StringBuilder out = new StringBuilder();
	private final ArrayDeque<String> open = new ArrayDeque<>();
	private final Map<String, String> prefixes = new HashMap<>(); // URI to prefix
	/**
	 * True from appendTagName until something closes the tag; attributes written at any other time
	 * land in content.
	 */
	private boolean inTag;
	/**
	 * Set by text so the next end tag stays on the text's line.
	 */
	private boolean afterText;

	public void appendTagName(String name) {
		closeTag();
		newLine(open.size());
		out.append('<').append(name);
		open.push(name);
		inTag = true;
	}

	/**
	 * Namespace is the attribute's URI: a declared one writes its prefix, any other none. A
	 * declaration comes as ("xmlns", prefix, uri) and is written as xmlns:prefix="uri".
	 */
	public void appendAttribute(String namespace, String name, String value) {
		// An ordinary attribute gets a prefix only if its URI was declared earlier on this
		// builder.
		String prefix = prefixes.get(namespace);
		if ("xmlns".equals(namespace)) {
			// Maps URI to prefix: ("xmlns", "android", uri) makes later attributes in that URI
			// write android:.
			prefixes.put(value, name);
			prefix = namespace;
		}
		out.append(' ');
		if (prefix != null) {
			out.append(prefix).append(':');
		}
		out.append(name).append("=\"").append(escape(value)).append('"');
	}

	public void appendText(String text) {
		closeTag();
		out.append(escape(text));
		afterText = true;
	}

	/** Closes the innermost open element. */
	public void appendEndTag() {
		// ArrayDeque.pop throws NoSuchElementException when no element is open.
		String name = open.pop();
		if (inTag) {
			out.append("/>");
			inTag = false;
		} else {
			// Text runs up to its end tag, so no line break is added to it.
			if (!afterText) {
				newLine(open.size());
			}
			afterText = false;
			out.append("</").append(name).append('>');
		}
	}

	private void closeTag() {
		if (inTag) {
			out.append('>');
			inTag = false;
		}
	}

	private void newLine(int depth) {
		// Keeps the very first tag from starting with a line break.
		if (out.length() > 0) {
			out.append('\n');
		}
		for (int i = 0; i < depth; i++) {
			out.append("    ");
		}
	}

	private static String escape(String s) {
		// The & replacement must come first, or the & of the entities added after it would be
		// escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString() {
		return out.toString();
	}
}
