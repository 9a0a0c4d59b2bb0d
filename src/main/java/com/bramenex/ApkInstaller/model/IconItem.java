package com.bramenex.ApkInstaller.model;

import android.graphics.drawable.Drawable;

public class IconItem {
    public Drawable icon;
    public String title;
    public int position;

    /**
     * Position is stored as given, with no range check.
     */
    public IconItem(Drawable icon, String title, int position) {
        this.icon = icon;
        this.title = title;
        this.position = position;
    }
}
