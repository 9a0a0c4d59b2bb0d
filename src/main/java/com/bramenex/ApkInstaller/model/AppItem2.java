/*
 * Plain mutable record for one app: icon, label, installer, package, size, path, source, version
 * name and code, and a system flag.
 */
package com.bramenex.ApkInstaller.model;

import android.graphics.drawable.Drawable;

public class AppItem2 {
    public Drawable icon;
    public String label;
    public String installer;
    public String packageName;
    public int size;
    public String path;
    public String source;

    public String versionName;
    public int versionCode;
    public boolean system;
}
