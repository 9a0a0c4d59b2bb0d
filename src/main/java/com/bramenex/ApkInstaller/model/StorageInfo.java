package com.bramenex.ApkInstaller.model;

/**
 * Free, total and used amounts, each held as a long.
 */
public class StorageInfo {
	public long freeBytes;
	public long totalBytes;
	public long usedBytes;
}
