/*
 * Binds AppDetail rows with an icon, label, size, date and an external-storage marker. When a
 * field is null, the row falls back to the default icon, the none string, or the computing string
 * for a size not yet known. The adapter is the single click listener for every row's checkbox.
 * Each checkbox carries its row position as a tag, and its look depends on systemApp.
 */
package com.bramenex.ApkInstaller.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import apk.util.ApkUtils;
import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.model.AppDetail;

/**
 * When enabled is set, the checkbox shows selected through the toggle drawable, and a click calls
 * ApkUtils.openAppDetailsSettings with packageName. Otherwise it is a selection checkbox backed by
 * checked.
 */
public class FileListAdapter extends ArrayAdapter<AppDetail> implements View.OnClickListener {
    private LayoutInflater inflater;
    private int layoutResId;
    private Drawable defaultIcon;
    private Context context;
    private Resources resources;

    public FileListAdapter(Context context, int layoutResId, Drawable defaultIcon) {
        super(context, layoutResId);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.defaultIcon = defaultIcon;
        this.resources = context.getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.icon = convertView.findViewById(android.R.id.icon);
            holder.title = convertView.findViewById(android.R.id.title);
            holder.size = convertView.findViewById(R.id.size);
            holder.date = convertView.findViewById(R.id.date);
            holder.location = convertView.findViewById(R.id.location);
            holder.checkbox = convertView.findViewById(android.R.id.checkbox);
            // The listener is attached once, at inflation; the row it acts on comes from the tag
            // that each bind refreshes.
            holder.checkbox.setOnClickListener(this);
            convertView.setTag(holder);
        }

        AppDetail item = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.icon.setImageDrawable(item.icon == null ? defaultIcon : item.icon);
        holder.title.setText(item.label == null ? resources.getString(R.string.none) : item.label);
        holder.size.setText(item.sizeText == null ? resources.getString(R.string.computing) : item.sizeText);
        holder.date.setText(item.dateText == null ? resources.getString(R.string.none) : item.dateText);
        // INVISIBLE, not GONE, keeps the row layout the same whether or not the marker shows.
        holder.location.setVisibility(item.onExternalStorage ? View.VISIBLE : View.INVISIBLE);
        
        // The position is set on every bind, because a recycled row may now stand at another
        // position.
        holder.checkbox.setTag(position);
        // System apps show a toggle that reflects appEnabled, and other apps show a checkbox that
        // reflects checked. The drawable is set on every bind because a recycled view may come
        // from the other kind.
        if (item.systemApp) {
            holder.checkbox.setButtonDrawable(R.drawable.toggle);
            holder.checkbox.setChecked(item.appEnabled);
        } else {
            holder.checkbox.setChecked(item.checked);
            holder.checkbox.setButtonDrawable(R.drawable.checkbox);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position stored at the last bind of this row.
        AppDetail item = getItem((Integer)v.getTag());
        if (item != null) {
            if (item.systemApp) {
                // checked is left unchanged for these rows.
                ApkUtils.openAppDetailsSettings(context, item.packageName);
            } else {
                item.checked = !item.checked;
            }
        }
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView size;
        public TextView date;
        public ImageView location;
        public CheckBox checkbox;
    }
}
