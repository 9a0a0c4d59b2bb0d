/*
 * Receives document start and end events and does nothing with them.
 */
package com.bramenex.ApkInstaller.util.xml;

public final class XmlEventDispatch {
	public static void startDocument(XmlDecoder.XmlEventHandler eventHandler) {}

	public static void endDocument(XmlDecoder.XmlEventHandler eventHandler) {}
}
