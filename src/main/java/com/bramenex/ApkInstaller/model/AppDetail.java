/*
 * Mutable holder that adds an icon, version code, size figures, system and enabled flags, and a
 * checked flag to ApkEntry.
 */
package com.bramenex.ApkInstaller.model;

import android.graphics.drawable.Drawable;

public class AppDetail extends ApkEntry {
	public String packageName;
	public Drawable icon;
	public int versionCode;
	public long codeSize;
	public long cacheSize;
	public long dataSize;
	public boolean systemApp;
	public boolean appEnabled;
	public boolean checked;
	public long mediaObbSize;
}
