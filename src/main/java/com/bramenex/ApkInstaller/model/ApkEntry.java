/*
 * Mutable public fields with no logic. FileItem's full constructor fills all of them except key
 * and dateText.
 */
package com.bramenex.ApkInstaller.model;

/**
 * Fields shared by the rows of Manager (AppDetail) and of the local APK list (FileItem).
 */
public class ApkEntry {
	public String key;
	public String path;
	public String label;
	public String displayName;
	public String sizeText;
	public String dateText;
	public long lastUpdateTime;
	/**
	 * Set when the app or file lives on external storage; the rows then show the location icon.
	 */
	public boolean onExternalStorage;
}
