/*
 * Shows PermissionEntry rows as a title plus an icon whose background color is looked up from the
 * entry's risk level. Row views are recycled through a ViewHolder stored in each view's tag. The
 * risk-to-color table is built once in the constructor.
 */
package com.bramenex.ApkInstaller.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.ApkInstaller.model.PermissionEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple list adapter for {@link PermissionEntry}.
 */
public class ItemColorAdapter extends ArrayAdapter<PermissionEntry> {
    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

    LayoutInflater inflater;
    int layoutResId;
    /**
     * Maps the risk levels 10, 20, 30 and 40 to opaque ARGB colors, so the keys must match the
     * riskLevel values the entries carry.
     */
    Map<Integer, Integer> colorMap;
    public ItemColorAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        colorMap = new HashMap<>();
        colorMap.put(10, 0xFFFF0000);
        colorMap.put(20, 0xFFFFAA00);
        colorMap.put(30, 0xFF0BB8D2);
        colorMap.put(40, 0xFF888888);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {
            view = inflater.inflate(layoutResId, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.icon = view.findViewById(android.R.id.icon);
            holder.title = view.findViewById(android.R.id.title);
            // Later binds of this recycled row read the holder back instead of searching the view
            // tree again.
            view.setTag(holder);
        }
        PermissionEntry entry = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // Only the background is set, so the icon view acts as a colored marker for the risk
        // level.
        holder.icon.setBackgroundColor(colorMap.get(entry.riskLevel));
        holder.title.setText(entry.name);
        return view;
    }
}
