/*
 * Parses one binary XML document into a map from each chunk's byte offset to an object for it;
 * sorting the keys restores document order. The string pool and the namespace starts are handled
 * as they appear, because later tags resolve names and prefixes through them. Attribute values are
 * already turned into text here. Start and end markers bracket the parsed chunks at the document's
 * own offset and at the offset just past its end.
 */
package com.bramenex.ApkInstaller.common.xml.chunk;

import android.util.TypedValue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A binary XML document (type 0x0003): its chunks keyed by their offset in the file. The resource
 * map (0x0180) and namespace ends (0x0101) are not kept.
 */
public class XmlChunkIndex extends ResourceChunk {
	private final Map<Integer, ResourceChunk> chunks = new HashMap<>();

	XmlChunkIndex(ByteBuffer buf, int start) {
		int end = BinaryXmlReader.next(buf, start);
		Map<String, String> prefixes = new HashMap<>(); // URI to prefix
		// The pool must come before any node chunk, because namespaces, tags and text all resolve
		// through it.
		StringPoolChunk strings = null;
		chunks.put(start, new XmlDocStartChunk());
		for (int pos = BinaryXmlReader.body(buf, start); pos < end; pos = BinaryXmlReader.next(buf, pos)) {
			// Node chunks have a 16-byte header (with line number and comment); the body follows.
			int body = BinaryXmlReader.body(buf, pos);
			switch (buf.getShort(pos)) {
			case 0x0001:
				strings = new StringPoolChunk(buf, pos);
				chunks.put(pos, strings);
				break;
			case 0x0100:
				XmlNamespaceMapping ns = new XmlNamespaceMapping(strings.resolve(buf.getInt(body)),
						strings.resolve(buf.getInt(body + 4)));
				// A later start for the same URI replaces its prefix, and nothing is ever removed,
				// because namespace ends are ignored.
				prefixes.put(ns.getUri(), ns.getPrefix());
				chunks.put(pos, ns);
				break;
			case 0x0102:
				// Body: ns, name, uint16 attributeStart, attributeSize, attributeCount, ...
				List<XmlAttribute> attributes = new ArrayList<>();
				// attributeSize is the stride between attributes, so records larger than the 20
				// bytes read here still line up.
				int size = buf.getShort(body + 10) & 0xffff;
				for (int i = 0, n = buf.getShort(body + 12) & 0xffff; i < n; i++) {
					// Attribute: ns, name, raw value, Res_value (uint16 size, uint8 0, uint8 type, uint32 data)
					int attributePos = body + (buf.getShort(body + 8) & 0xffff) + i * size;
					int raw = buf.getInt(attributePos + 8);
					int type = buf.get(attributePos + 15) & 0xff;
					int data = buf.getInt(attributePos + 16);
					// A raw string index other than -1 wins. Otherwise a string-typed value
					// resolves through the pool, and any other type, such as an int or a
					// reference, is formatted by TypedValue.coerceToString.
					String value = raw >= 0 ? strings.resolve(raw)
							: type == TypedValue.TYPE_STRING ? strings.resolve(data)
							: TypedValue.coerceToString(type, data);
					attributes.add(new XmlAttribute(prefixes.get(strings.resolve(buf.getInt(attributePos))),
							strings.resolve(buf.getInt(attributePos + 4)), value));
				}
				// body + 4 is the tag name; the tag's namespace at body is not kept.
				chunks.put(pos, new XmlStartTagChunk(strings.resolve(buf.getInt(body + 4)), attributes));
				break;
			case 0x0103:
				chunks.put(pos, new XmlEndTagChunk());
				break;
			case 0x0104:
				// The body starts with the text's pool index.
				chunks.put(pos, new XmlTextChunk(strings.resolve(buf.getInt(body))));
				break;
			}
		}
		chunks.put(end, new XmlDocEndChunk());
	}

	public Map<Integer, ResourceChunk> getChunks() {
		return chunks;
	}
}
