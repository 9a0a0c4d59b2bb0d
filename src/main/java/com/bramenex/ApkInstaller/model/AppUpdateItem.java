/*
 * Maps an update's fields onto AppInfoItem's shared fields, so the Updater's comparators and rows
 * can handle it like any other item.
 */
package com.bramenex.ApkInstaller.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app with a newer version on the backend. The description is shown under the title
 * and is the key of the "updated" sort; the size is the key of the size sort (rank).
 */
public class AppUpdateItem extends AppInfoItem {
    public int versionCode;

    public AppUpdateItem(Drawable icon, String packageName, String title, String description,
                         int versionCode, int size, String changelog) {
        this.icon = icon;
        this.packageName = packageName;
        this.title = title;
        this.subtitle = description;
        // The description doubles as name, the field the updated sort reads.
        this.name = description;
        this.versionCode = versionCode;
        // The int size is stored twice: as rank, and widened to long as size.
        this.rank = size;
        this.size = size;
        // The changelog text is kept in html.
        this.html = changelog;
    }
}
