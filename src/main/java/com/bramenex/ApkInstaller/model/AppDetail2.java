package com.bramenex.ApkInstaller.model;

import android.graphics.drawable.Drawable;

/**
 * A row of the Updater list (AppInfoAdapter); the Component comparators sort on its fields.
 */
public class AppDetail2 {
    public Drawable icon;
    public String packageName;
    public String title;
    public String subtitle;
    public String name;
    public int rank;
    public long size;
    public String html;
}
