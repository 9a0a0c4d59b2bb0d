/*
 * Binds AppInfoItem entries into rows of a caller-supplied layout, reusing recycled views through
 * a ViewHolder kept in each row's tag. getView fills the icon, title, formatted size, subtitle and
 * HTML content, and stores the entry's package name on the size view. The adapter handles clicks
 * on that view itself and opens the Play Store page for the stored package.
 */
package com.bramenex.ApkInstaller.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apk.util.ApkUtils;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.model.AppInfoItem;

/**
 * A simple list adapter for {@link AppInfoItem}.
 */
public class AppInfoAdapter extends ArrayAdapter<AppInfoItem> implements View.OnClickListener {
    /**
     * Caches a row's child views so that binding a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView title, size, subtitle, content;
    }

    LayoutInflater inflater;
    int layoutResId;
    Context context;
    public AppInfoAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {
            view = inflater.inflate(layoutResId, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.icon = view.findViewById(android.R.id.icon);
            holder.title = view.findViewById(android.R.id.title);
            holder.size = view.findViewById(R.id.size);
            holder.subtitle = view.findViewById(android.R.id.text2);
            holder.content = view.findViewById(android.R.id.content);
            // The listener is attached once per inflated row. Which package it opens comes from
            // the tag that is rewritten on every bind below.
            holder.size.setOnClickListener(this);
            view.setTag(holder);
        }
        AppInfoItem entry = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.icon.setImageDrawable(entry.icon);
        holder.title.setText(entry.title);
        holder.size.setText(Formatter.formatShortFileSize(context, entry.size));
        // Rows are recycled, so the tag must be set on every bind or a click would open the
        // package of an earlier entry.
        holder.size.setTag(entry.packageName);
        holder.subtitle.setText(entry.subtitle);
        holder.content.setText(Html.fromHtml(entry.html));
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the size TextView gets this listener, and its tag holds the package name set in
        // getView.
        if(v instanceof TextView) {
            ApkUtils.openPlayStore(v.getContext(), (String) v.getTag());
        }
    }
}
