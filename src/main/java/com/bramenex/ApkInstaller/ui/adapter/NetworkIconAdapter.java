/*
 * Lists FeaturedItem entries, each with an icon fetched from a URL through the app-wide Volley
 * ImageLoader, plus a title, a summary and a button label. Rows keep their view lookups in a
 * ViewHolder stored as the view tag.
 */
package com.bramenex.ApkInstaller.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bramenex.ApkInstaller.App;
import com.bramenex.ApkInstaller.model.FeaturedItem;

public class NetworkIconAdapter extends ArrayAdapter<FeaturedItem> {
    /**
     * Taken from the App singleton when the adapter is built, so that instance must exist by then.
     * Every row shares this loader and its cache.
     */
    ImageLoader imageLoader = App.getInstance().getImageLoader();
    LayoutInflater inflater;
    int layoutResId;

    public NetworkIconAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.icon = convertView.findViewById(android.R.id.icon);
            holder.title = convertView.findViewById(android.R.id.title);
            holder.summary = convertView.findViewById(android.R.id.summary);
            holder.actionButton = convertView.findViewById(android.R.id.button1);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        FeaturedItem item = getItem(position);
        // NetworkImageView loads the URL through the loader. When a recycled row gets a different
        // URL, it cancels the request for the old one.
        holder.icon.setImageUrl(item.iconUrl, imageLoader);
        holder.title.setText(item.title);
        holder.summary.setText(item.summary);
        // Only the button's text is set here; this adapter attaches no click handling to it.
        holder.actionButton.setText(item.buttonText);
        return convertView;
    }

    public static class ViewHolder {
        public NetworkImageView icon;
        public TextView title;
        public TextView summary;
        public TextView actionButton;
    }
}
