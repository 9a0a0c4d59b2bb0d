/*
 * Mutable fields only. Subclasses such as AppUpdateItem fill them, reusing name and rank as sort
 * keys.
 */
package com.bramenex.ApkInstaller.model;

import android.graphics.drawable.Drawable;

/**
 * A row of the Updater list (AppInfoAdapter); the AppInfo comparators sort on its fields.
 */
public class AppInfoItem {
    public Drawable icon;
    public String packageName;
    public String title;
    public String subtitle;
    public String name;
    public int rank;
    public long size;
    public String html;
}
