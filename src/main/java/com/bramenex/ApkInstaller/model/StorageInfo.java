package com.bramenex.ApkInstaller.model;

/**
 * Data, app and cache sizes of a package, each held as a long.
 */
public class StorageInfo {
	public long dataBytes;
	public long appBytes;
	public long cacheBytes;
}
