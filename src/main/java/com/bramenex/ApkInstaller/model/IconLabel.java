/*
 * Holds an icon together with its label text, both set by the constructor.
 */
package com.bramenex.ApkInstaller.model;

import android.graphics.drawable.Drawable;

public class IconLabel {
    public Drawable icon;
    public String label;

    public IconLabel(Drawable icon, String label, String path) {
        this.icon = icon;
        this.label = label;
    }
}
