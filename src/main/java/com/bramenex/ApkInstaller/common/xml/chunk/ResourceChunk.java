package com.bramenex.ApkInstaller.common.xml.chunk;

/**
 * One chunk of Android's binary resource format (binary XML or resources.arsc).
 */
public abstract class ResourceChunk {
}
