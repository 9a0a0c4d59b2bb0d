package com.bramenex.ApkInstaller.common.xml.chunk;

/**
 * Where a binary XML document starts (its own header, key 0 in XmlChunkIndex).
 */
public class XmlDocStartChunk extends ResourceChunk {
}
