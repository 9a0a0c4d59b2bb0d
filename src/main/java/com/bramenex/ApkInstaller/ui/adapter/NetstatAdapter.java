/*
 * Shows network connections in a RecyclerView, one row per ConnectionItem with the app's name and
 * icon, state, protocol, remote port name, and local and remote addresses. The adapter works on
 * the list given to its constructor, not on a copy, so clear and addItems change the caller's list
 * and then redraw. A click goes through the row's holder to itemClickListener with the current
 * adapter position. sortItems reorders that same list by app name, in descending order.
 */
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
import com.bramenex.ApkInstaller.model.ConnectionItem;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NetstatAdapter extends RecyclerView.Adapter {
    Context context;
    Drawable defaultIcon;
    LayoutInflater inflater;
    List<ConnectionItem> items;
    /**
     * Each holder reads this when it is created, so it must be set before the first rows are made;
     * holders made earlier keep the listener they got.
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
            // The position is looked up at click time, so it stays correct after items move.
            // NO_POSITION means the row is being removed or the data has changed without a new
            // layout yet.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NetstatViewHolder holder = (NetstatViewHolder) viewHolder;
        ConnectionItem item = items.get(position);
        holder.title.setText(item.appName);
        holder.icon.setImageDrawable(item.icon == null ? defaultIcon : item.icon);
        holder.status.setText(item.state);
        holder.protocol.setText(item.protocol);
        holder.portTips.setText(item.remotePortName);
        // Both address lines use format_address: address and port, local then remote.
        holder.local.setText(context.getString(R.string.format_address, item.localAddress, item.localPort));
        holder.remote.setText(context.getString(R.string.format_address, item.remoteAddress, item.remotePort));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NetstatViewHolder(inflater.inflate(R.layout.netstat_item, parent, false), itemClickListener);
    }

    public NetstatAdapter(Context context, List<ConnectionItem> items) {
        this.context = context;
        // Loaded once and shared by every row whose item has no icon.
        this.defaultIcon = ContextCompat.getDrawable(context, R.drawable.ic_default_icon);
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the end of the current list; items already present stay, so call clear first to
     * replace the contents.
     */
    public void addItems(List<ConnectionItem> results) {
        items.addAll(results);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Collator gives a locale-aware order of appName, and negating its result makes the order
     * descending. The collator is created once, in the default locale, when the class loads.
     */
    public static final Comparator<ConnectionItem> DESCENDING_BY_LABEL = new Comparator<ConnectionItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ConnectionItem first, ConnectionItem second) {
            return collator.compare(first.appName, second.appName) * -1;
        }
    };

    /**
     * Sort the current list.
     */
    public void sortItems() {
        // Reorders items in place and sends no change notification of its own.
        Collections.sort(items, DESCENDING_BY_LABEL);
    }
}
