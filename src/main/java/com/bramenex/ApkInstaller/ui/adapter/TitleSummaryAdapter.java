/*
 * Shows NamePair entries as two-line rows in a layout chosen by the caller, and each row keeps its
 * view lookups in a ViewHolder stored as the view tag.
 */
package com.bramenex.ApkInstaller.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bramenex.ApkInstaller.model.NamePair;

/**
 * In each row, name goes to the title and value to the summary. The layout must hold TextViews
 * android.R.id.title and android.R.id.summary.
 */
public class TitleSummaryAdapter extends ArrayAdapter<NamePair> {
    int layoutResId;
    LayoutInflater inflater;

    public TitleSummaryAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle; the holder's lookups then
        // serve every later bind of that view.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.title = convertView.findViewById(android.R.id.title);
            holder.summary = convertView.findViewById(android.R.id.summary);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        NamePair item = getItem(position);
        holder.title.setText(item.name);
        // Both texts are set on every bind, so a recycled row never keeps text from an earlier
        // item.
        holder.summary.setText(item.value);
        return convertView;
    }

    static class ViewHolder {
        public TextView title;
        public TextView summary;
    }
}
