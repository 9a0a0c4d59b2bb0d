/*
 * Turns binary Android XML bytes into text XML. BinaryXmlReader must return exactly one chunk and
 * it must be an XmlChunkIndex, otherwise the result is null. The indexed chunks are replayed in
 * ascending key order into XmlWriter, which stores namespace mappings and emits tags, attributes
 * and text through one XmlStringBuilder. Document start and end pass to XmlEventDispatch, and
 * string pool chunks emit nothing, so key order alone decides output order.
 */
package com.bramenex.ApkInstaller.util.xml;

import com.bramenex.ApkInstaller.common.xml.chunk.BinaryXmlReader;
import com.bramenex.ApkInstaller.common.xml.chunk.ResourceChunk;
import com.bramenex.ApkInstaller.common.xml.chunk.StringPoolChunk;
import com.bramenex.ApkInstaller.common.xml.chunk.XmlAttribute;
import com.bramenex.ApkInstaller.common.xml.chunk.XmlChunkIndex;
import com.bramenex.ApkInstaller.common.xml.chunk.XmlTextChunk;
import com.bramenex.ApkInstaller.common.xml.chunk.XmlDocStartChunk;
import com.bramenex.ApkInstaller.common.xml.chunk.XmlNamespaceMapping;
import com.bramenex.ApkInstaller.common.xml.chunk.XmlDocEndChunk;
import com.bramenex.ApkInstaller.common.xml.chunk.XmlEndTagChunk;
import com.bramenex.ApkInstaller.common.xml.chunk.XmlStartTagChunk;
import com.bramenex.ApkInstaller.common.xml.writer.XmlStringBuilder;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XmlDecoder {
	
	public static String decodeXml(byte[] bytes) {
		List<ResourceChunk> chunks = (new BinaryXmlReader(bytes)).readChunks();

		if (chunks.size() != 1) {
			return null;
		} else if (!(chunks.get(0) instanceof XmlChunkIndex)) {
			return null;
		}

		XmlWriter writer = new XmlWriter();
		Map<Integer, ResourceChunk> chunkMap = ((XmlChunkIndex) chunks.get(0)).getChunks();
		Set<Integer> keySet = chunkMap.keySet();
		Preconditions.checkNotNull(keySet);
		// Keys are copied and sorted so output never depends on the map's iteration order.
		ArrayList<Integer> keys = new ArrayList<Integer>(keySet);
		Collections.sort(keys);
		ArrayList<ResourceChunk> values = new ArrayList<ResourceChunk>(keys.size());
		Iterator<Integer> keyIterator = keys.iterator();

		// Process chunks in ascending key order
		while (keyIterator.hasNext()) {
			Integer key = keyIterator.next();
			values.add(chunkMap.get(key));
		}

		for (ResourceChunk chunk : values) {
			if (chunk instanceof StringPoolChunk) {
			} else if (chunk instanceof XmlDocEndChunk) {
				writer.endDocument();
			} else if (chunk instanceof XmlNamespaceMapping) {
				// Mappings must arrive before the first start tag to be declared; later ones still
				// resolve prefixes of later attributes.
				writer.addNamespace((XmlNamespaceMapping) chunk);
			} else if (chunk instanceof XmlDocStartChunk) {
				writer.startDocument();
			} else if (chunk instanceof XmlStartTagChunk) {
				writer.writeStartTag((XmlStartTagChunk) chunk);
			} else if (chunk instanceof XmlTextChunk) {
				writer.writeText((XmlTextChunk) chunk);
			} else if (chunk instanceof XmlEndTagChunk) {
				// The end tag chunk itself is not passed on.
				writer.writeEndTag();
			}
		}

		return writer.getXml();
	}

	/**
	 * Holds prefix-to-URI mappings, the single output builder and whether declarations were
	 * already written.
	 */
	private static class XmlWriter implements XmlEventHandler {
		private Map<String, String> namespaces = new HashMap<String, String>();
		private final XmlStringBuilder serializer = new XmlStringBuilder();
		private boolean namespacesWritten;

		@Override
		public void startDocument() {
			XmlEventDispatch.startDocument(this);
		}

		public void writeText(XmlTextChunk chunk) {
			this.serializer.appendText(chunk.getText());
		}

		public void writeEndTag() {
			this.serializer.appendEndTag();
		}

		public void addNamespace(XmlNamespaceMapping namespaceChunk) {
			this.namespaces.put(namespaceChunk.getPrefix(), namespaceChunk.getUri());
		}

		public void writeStartTag(XmlStartTagChunk element) {
			this.serializer.appendTagName(element.getName());

			// Namespace declarations are written once, on the first element
			if (!this.namespacesWritten && !this.namespaces.isEmpty()) {
				this.namespacesWritten = true;
				Iterator<Map.Entry<String, String>> mappings = this.namespaces.entrySet().iterator();

				while (mappings.hasNext()) {
					Map.Entry<String, String> mapping = mappings.next();
					// Passes "xmlns" in the first slot where regular attributes pass their
					// resolved namespace URI.
					this.serializer.appendAttribute("xmlns",
						mapping.getKey(), mapping.getValue());
				}
			}

			for (XmlAttribute attribute : element.getAttributes()) {
				// An unknown or missing prefix maps to an empty namespace.
				String namespace = this.namespaces.get(attribute.getNamespacePrefix());

				if (namespace == null) {
					namespace = "";
				}

				String name = attribute.getName();
				String value = attribute.getValue();

				// A null value is written as an empty string.
				if (value == null || value.isEmpty()) {
					value = "";
				}

				this.serializer.appendAttribute(namespace, name, value);
			}

		}

		@Override
		public void endDocument() {
			XmlEventDispatch.endDocument(this);
		}

		/**
		 * Returns whatever has been built, even if no document end arrived.
		 */
		public String getXml() {
			return this.serializer.toString();
		}
	}

	/**
	 * Only document start and end go through this interface; tags and text use XmlWriter's own
	 * methods.
	 */
	interface XmlEventHandler {
		void startDocument();

		void endDocument();
	}
}
