/*
 * Binds file-browser rows. Directories get a fixed icon, a grey status and no checkbox. Package
 * files get an icon, an installed or not-installed status and a selection checkbox. An icon is
 * first looked up in the App bitmap cache by file path. On a miss, ApkInfoLoader supplies one,
 * which is turned into a BitmapDrawable and cached, so later binds of the same path skip the load.
 * The map of installed packages is held by reference, so changes made by its owner show on the
 * next bind.
 */
package com.bramenex.ApkInstaller.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.ApkInstaller.App;
import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.helper.ApkInfoLoader;
import com.bramenex.ApkInstaller.model.FileItem;

import java.util.HashMap;

/**
 * Rows are files or directories. installedPackages, keyed by packageName, decides the installed
 * status, and the checkbox toggles selected on the item.
 */
public class PackageListAdapter extends ArrayAdapter<FileItem> implements View.OnClickListener {
    LayoutInflater inflater;
    int layoutResId;
    /**
     * Only containsKey is called on it here, with the item's packageName.
     */
    HashMap<String, Integer> installedPackages;
    Drawable defaultIcon;
    Resources resources;
    ApkInfoLoader iconCache;

    public PackageListAdapter(Context context, int layoutResId, HashMap<String, Integer> packages) {
        super(context, layoutResId);
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.installedPackages = packages;
        this.defaultIcon = ContextCompat.getDrawable(context, R.drawable.ic_default_icon);
        this.resources = context.getResources();
        iconCache = new ApkInfoLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.icon = convertView.findViewById(android.R.id.icon);
            holder.title = convertView.findViewById(android.R.id.title);
            holder.size = convertView.findViewById(R.id.size);
            holder.location = convertView.findViewById(R.id.location);
            holder.status = convertView.findViewById(R.id.status);
            holder.checkbox = convertView.findViewById(android.R.id.checkbox);
            // The drawable and the listener are the same for every row, so both are set once, at
            // inflation. The listener finds its row through the tag.
            holder.checkbox.setButtonDrawable(R.drawable.checkbox);
            holder.checkbox.setOnClickListener(this);
            convertView.setTag(holder);
        }

        FileItem item = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A directory row hides its checkbox, but its tag is still refreshed below, so it stays in
        // step with the position.
        if (item.directory) {
            holder.icon.setImageResource(R.drawable.ic_directory);
            holder.status.setText(R.string.directory);
            holder.status.setTextColor(Color.GRAY);
            holder.checkbox.setVisibility(View.INVISIBLE);
        } else {
            // The cache is keyed by file path, so two files holding the same package each get
            // their own entry.
            Drawable icon = App.getCachedBitmap(item.path);
            if (icon == null) {
                icon = iconCache.loadIcon(defaultIcon, item.path);

                if (icon != null) {
                    // vector, adaptive and other non-bitmap icons are converted to bitmaps before
                    // caching
                    if (!(icon instanceof BitmapDrawable)) {
                        icon = InstallerUtils.toBitmapDrawable(resources, icon);
                    }
                    // The cast holds because a non-bitmap icon was converted just above.
                    App.cacheBitmap(item.path, (BitmapDrawable) icon);
                }
            }

            holder.icon.setImageDrawable(icon);
            if (installedPackages.containsKey(item.packageName)) {
                holder.status.setText(R.string.installed);
                // 0xFF579005 is an opaque green in ARGB.
                holder.status.setTextColor(0xFF579005);
            } else {
                holder.status.setText(R.string.not_installed);
                holder.status.setTextColor(Color.GRAY);
            }
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setChecked(item.selected);
        }

        holder.title.setText(item.label);
        holder.size.setText(item.sizeText);
        // INVISIBLE keeps the row layout the same whether or not the marker shows.
        holder.location.setVisibility(item.onExternalStorage ? View.VISIBLE : View.INVISIBLE);
        // The position is set for both kinds of rows, because a recycled view may switch between a
        // directory and a file.
        holder.checkbox.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The CheckBox has already flipped its own state. This keeps selected in step, so the next bind
        // shows the same state.
        FileItem item = getItem((int)v.getTag());
        if (item != null) {
            item.selected = !item.selected;
        }
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView location;
        public TextView status;
        public TextView size;
        public CheckBox checkbox;
    }
}
