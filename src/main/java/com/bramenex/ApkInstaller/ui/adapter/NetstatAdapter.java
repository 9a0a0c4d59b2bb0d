package com.bramenex.ApkInstaller.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.model.AppItem2;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * items is the caller's list, not a copy, so clear, addItems and sortItems change that list too.
 */
public class NetstatAdapter extends RecyclerView.Adapter {
    Context context;
    Drawable defaultIcon;
    LayoutInflater inflater;
    List<AppItem2> items;
    /**
     * This is read when each holder is created, so it must be set before rows are built. Later
     * changes do not reach existing holders.
     */
    public ItemClickListener itemClickListener = null;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class NetstatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ItemClickListener listener;
        TextView status;
        TextView protocol;
        TextView portTips;
        TextView title;
        TextView local;
        TextView remote;
        ImageView icon;

        public NetstatViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            status = itemView.findViewById(R.id.status);
            protocol = itemView.findViewById(R.id.protocol);
            portTips = itemView.findViewById(R.id.port_tips);
            title = itemView.findViewById(android.R.id.title);
            local = itemView.findViewById(R.id.local);
            remote = itemView.findViewById(R.id.remote);
            icon = itemView.findViewById(android.R.id.icon);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION is returned while the item is being removed or an update is pending, and
            // such clicks are dropped.
            if (position == RecyclerView.NO_POSITION) return;
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NetstatViewHolder holder = (NetstatViewHolder) viewHolder;
        AppItem2 item = items.get(position);
        holder.title.setText(item.b);
        holder.icon.setImageDrawable(item.a == null ? defaultIcon : item.a);
        holder.status.setText(item.c);
        holder.protocol.setText(item.j);
        holder.portTips.setText(item.h);
        // Both address lines use format_address: e and f for the local one, g and i for the remote
        // one.
        holder.local.setText(context.getString(R.string.format_address, item.e, item.f));
        holder.remote.setText(context.getString(R.string.format_address, item.g, item.i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NetstatViewHolder(inflater.inflate(R.layout.netstat_item, parent, false), itemClickListener);
    }

    public NetstatAdapter(Context context, List<AppItem2> items) {
        this.context = context;
        this.defaultIcon = ContextCompat.getDrawable(context, R.drawable.ic_default_icon);
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<AppItem2> results) {
        items.addAll(results);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Collator gives a locale-aware order of b, and negating its result makes the order
     * descending. The collator is created once, in the default locale, when the class loads.
     */
    public static final Comparator<AppItem2> DESCENDING_BY_LABEL = new Comparator() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object obj, Object obj2) {
            AppItem2 appItem = (AppItem2) obj;
            AppItem2 appItem2 = (AppItem2) obj2;
            return collator.compare(appItem.b, appItem2.b) * -1;
        }
    };

    /**
     * Sort the current list.
     */
    public void sortItems() {
        // Sorting does not notify the adapter, so call notifyDataSetChanged afterwards for the new
        // order to show.
        Collections.sort(items, DESCENDING_BY_LABEL);
    }
}
