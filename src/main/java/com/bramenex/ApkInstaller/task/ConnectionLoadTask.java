/*
 * Builds a table of open network connections, one group per protocol listed by NetTables. For each
 * protocol it reads the connection table at its procPath and builds ConnectionItem rows. Each row
 * holds the state, addresses, ports, and the owning app's name and icon, found by uid in the
 * activity's app map. Each group is published in a single batch; the UI thread appends it to the
 * adapter and re-sorts the whole list. Icons are cached by uid in App's bitmap cache, so later
 * rows and later runs can reuse them.
 */
package com.bramenex.ApkInstaller.task;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.bramenex.ApkInstaller.App;
import com.bramenex.ApkInstaller.model.AppEntry;
import com.bramenex.ApkInstaller.model.ConnectionEntry;
import com.bramenex.ApkInstaller.model.ConnectionItem;
import com.bramenex.ApkInstaller.model.ProtocolEntry;
import com.bramenex.ApkInstaller.provider.NetTables;
import com.bramenex.ApkInstaller.ui.Security;
import com.bramenex.ApkInstaller.ui.adapter.NetstatAdapter;
import com.bramenex.ApkInstaller.common.InstallerUtils;

import apk.util.ApkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectionLoadTask extends AsyncTask<Void, List<ConnectionItem>, Void> {
    NetTables collector;
    Resources resources;
    NetstatAdapter adapter;
    PackageManager packageManager;
    ProgressBar progressBar;

    Map<Integer, AppEntry> appInfoMap;

    public void loadGroup(ProtocolEntry protocolEntry) {
        List<ConnectionItem> items = new ArrayList<>();
        try {
            // If reading fails, the loop stops, and the rows built so far are still published,
            // which may be an empty list.
            for (ConnectionEntry entry : ApkUtils.readNetConnections(protocolEntry.procPath)) {
                ConnectionItem item = new ConnectionItem();
                item.tcp = protocolEntry.tcp;
                if (item.tcp) {
                    // Only TCP rows get a state name; UDP rows and unknown states show "?".
                    item.state = collector.tcpState(entry.state);
                }
                if (TextUtils.isEmpty(item.state)) {
                    item.state = "?";
                }
                item.localAddress = entry.localAddress.getHostAddress();
                item.localPort = entry.localPort;
                item.remoteAddress = entry.remoteAddress.getHostAddress();
                item.protocol = protocolEntry.label;
                if (item.tcp) {
                    // The remote port name is looked up for TCP only, so other protocols always
                    // show "?" there.
                    item.remotePortName = collector.portName(entry.remotePort);
                }
                if (TextUtils.isEmpty(item.remotePortName)) {
                    item.remotePortName = "?";
                }
                item.remotePort = entry.remotePort;
                // A uid with no entry in the map gets the name "?" and no icon.
                AppEntry app = appInfoMap.get(entry.uid);
                if (app == null) {
                    item.appName = "?";
                } else {
                    Drawable icon;
                    item.appName = app.label.toString();
                    // The cache key is the uid as text, so all connections owned by one uid share
                    // one icon lookup.
                    BitmapDrawable cachedIcon = App.getCachedBitmap(String.valueOf(entry.uid));
                    if (cachedIcon != null) {
                        item.icon = cachedIcon;
                    } else {
                        try {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.packageName, 0);
                            if (applicationInfo != null) {
                                icon = applicationInfo.loadIcon(packageManager);
                            } else {
                                icon = null;
                            }
                        } catch (Exception ignored) {
                            icon = null;
                        }
                        // Vector, adaptive and other non-bitmap icons, such as layers, are turned
                        // into bitmaps because the cache holds BitmapDrawable.
                        if (icon != null && !(icon instanceof BitmapDrawable)) {
                            // Icons that are not BitmapDrawable, such as vector or layered ones,
                            // are converted, because the cache stores BitmapDrawable.
                            icon = InstallerUtils.toBitmapDrawable(resources, icon);
                        }

                        // A null icon is cached as well.
                        App.cacheBitmap(String.valueOf(entry.uid), (BitmapDrawable) icon);
                        item.icon = icon;
                    }
                }
                items.add(item);
            }
        } catch (IOException ignored) {
        }

        publishProgress(items);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (ProtocolEntry protocolEntry : collector.protocols()) {
            loadGroup(protocolEntry);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onProgressUpdate(List<ConnectionItem>[] values) {
        adapter.addItems(values[0]);
        adapter.sortItems();
    }

    public ConnectionLoadTask(Security activity) {
        this.collector = new NetTables();
        this.resources = activity.getResources();
        this.packageManager = activity.getPackageManager();

        this.adapter = activity.getAdapter();
        this.appInfoMap = activity.getAppInfoMap();
        this.progressBar = activity.getProgressBar();
    }

    @Override
    protected void onCancelled() {
        progressBar.setVisibility(View.GONE);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // Clears the previous results on the UI thread before any group is published.
        adapter.clear();
        progressBar.setVisibility(View.VISIBLE);
    }
}
