/*
 * Lists IconItem entries in a layout chosen by the caller, with each row showing a Drawable icon,
 * a title and a second icon given as a resource id. Rows keep their view lookups in a ViewHolder
 * stored as the view tag.
 */
package com.bramenex.ApkInstaller.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.ApkInstaller.model.IconItem;

public class IconArrayAdapter extends ArrayAdapter<IconItem> {
    private LayoutInflater inflater;
    private int layoutResId;

    public IconArrayAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout must contain android.R.id.icon, title and icon2, because the holder fields
        // are used without null checks.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.icon = convertView.findViewById(android.R.id.icon);
            holder.title = convertView.findViewById(android.R.id.title);
            holder.secondaryIcon = convertView.findViewById(android.R.id.icon2);
            convertView.setTag(holder);
        }

        IconItem item = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.title);
        // statusIcon is a drawable resource id, while icon is a Drawable object.
        holder.secondaryIcon.setImageResource(item.statusIcon);
        return convertView;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView secondaryIcon;
    }
}
