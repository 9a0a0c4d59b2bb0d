/*
 * Extends ApkEntry with the fields of one local-list row: whether it is a folder, the package and
 * install state of an APK, its selection, and its raw length.
 */
package com.bramenex.ApkInstaller.model;

import java.io.File;

/**
 * An APK file or, when directory is set, a folder of the local list.
 */
public class FileItem extends ApkEntry {
	public boolean directory;
	public String packageName;
	public boolean installed;
	public boolean selected;
	/**
	 * The file length in bytes, the key of the file-size sort.
	 */
	public long length;

	/**
	 * Leaves every field at its default, for callers that fill the fields one by one.
	 */
	public FileItem() {
	}

	public FileItem(boolean directory, String packageName, String label, String path, String sizeText,
			long lastModified, long length, boolean onSd, boolean selected) {
		this.directory = directory;
		this.packageName = packageName;
		this.label = label;
		this.path = path;
		// The display name is the last path element: "/sdcard/Download/app.apk" gives "app.apk".
		this.displayName = new File(path).getName();
		this.sizeText = sizeText;
		this.lastUpdateTime = lastModified;
		this.length = length;
		this.onExternalStorage = onSd;
		this.selected = selected;
	}
}
