package com.bramenex.ApkInstaller.model;

import android.graphics.drawable.Drawable;

public class IconItem {
    public Drawable icon;
    public String title;
    public int statusIcon;

    /**
     * The status icon is a drawable resource id, or 0 for none.
     */
    public IconItem(Drawable icon, String title, int statusIcon) {
        this.icon = icon;
        this.title = title;
        this.statusIcon = statusIcon;
    }
}
