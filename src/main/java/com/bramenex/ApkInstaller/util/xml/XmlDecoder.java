package com.bramenex.ApkInstaller.util.xml;

import com.bramenex.ApkInstaller.common.xml.chunk.BinaryXmlReader;
import com.bramenex.ApkInstaller.common.xml.chunk.ResourceChunk;
import com.bramenex.ApkInstaller.common.xml.chunk.ResourceTypeTable;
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
	
	/**
	 * Returns null unless the reader yields exactly one chunk and it is an XmlChunkIndex.
	 */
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
		ArrayList<Integer> keys = new ArrayList<Integer>(keySet);
		// Sorted keys decide the order in which chunks are written out.
		Collections.sort(keys);
		ArrayList values = new ArrayList(keys.size());
		Iterator tableChunk = keys.iterator();

		// Process chunks in ascending key order
		while (tableChunk.hasNext()) {
			Integer resChunk = (Integer) tableChunk.next();
			values.add(chunkMap.get(resChunk));
		}

		for (ResourceChunk resChunk1 : (ArrayList<ResourceChunk>)values) {
			// Type tables and document start and end produce no markup. Namespace mappings are
			// only collected.
			if (resChunk1 instanceof ResourceTypeTable) {
				ResourceTypeTable tableChunk1 = (ResourceTypeTable) resChunk1;
			} else if (resChunk1 instanceof XmlDocEndChunk) {
				XmlDocEndChunk docEndChunk = (XmlDocEndChunk) resChunk1;
				writer.endDocument();
			} else if (resChunk1 instanceof XmlNamespaceMapping) {
				writer.addNamespace((XmlNamespaceMapping) resChunk1);
			} else if (resChunk1 instanceof XmlDocStartChunk) {
				XmlDocStartChunk docStartChunk1 = (XmlDocStartChunk) resChunk1;
				writer.startDocument();
			} else if (resChunk1 instanceof XmlStartTagChunk) {
				writer.writeStartTag((XmlStartTagChunk) resChunk1);
			} else if (resChunk1 instanceof XmlTextChunk) {
				writer.writeText((XmlTextChunk) resChunk1);
			} else if (resChunk1 instanceof XmlEndTagChunk) {
				writer.writeEndTag();
			}
		}

		return writer.getXml();
	}

	private static class XmlWriter implements XmlEventHandler {
		/**
		 * Maps prefix to URI. Being a HashMap, the xmlns declarations come out in no fixed order.
		 */
		private Map<String, String> namespaces = new HashMap();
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
				Iterator attribute = this.namespaces.entrySet().iterator();

				while (attribute.hasNext()) {
					Map.Entry nsAttribute = (Map.Entry) attribute.next();
					this.serializer.appendAttribute("xmlns",
						(String) nsAttribute.getKey(), (String) nsAttribute.getValue());
				}
			}

			for (XmlAttribute attribute1 : element.getAttributes()) {
				// An attribute prefix with no mapping is written with an empty namespace.
				String namespace = this.namespaces.get(attribute1.getNamespacePrefix());

				if (namespace == null) {
					namespace = "";
				}

				String name = attribute1.getName();
				String value = attribute1.getValue();

				// A null attribute value is written as an empty string.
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

		public String getXml() {
			return this.serializer.toString();
		}
	}

	interface XmlEventHandler {
		void startDocument();

		void endDocument();
	}
}
