package com.bramenex.ApkInstaller.common.xml.chunk;

/**
 * Where a binary XML document ends (key: the document's size in XmlChunkIndex).
 */
public class XmlDocEndChunk extends ResourceChunk {
}
