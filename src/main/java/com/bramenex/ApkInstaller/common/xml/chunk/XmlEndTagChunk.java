package com.bramenex.ApkInstaller.common.xml.chunk;

/**
 * An end tag (type 0x0103); it closes the innermost open start tag.
 */
public class XmlEndTagChunk extends ResourceChunk {
}
