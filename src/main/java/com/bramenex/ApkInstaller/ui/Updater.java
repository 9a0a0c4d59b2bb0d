/*
 * Shows installed apps that have a newer version available. reloadUpdates clears the list and
 * restarts loader 500, a PackageHashLoader whose list of strings goes to the ChangelogRequest in
 * onLoadFinished. The request answers through onResponse or onError, which fill the adapter and
 * hide the progress bar. The sort menu re-sorts the rows already in the adapter. The ad view is
 * hidden when its ad fails to load.
 */
package com.bramenex.ApkInstaller.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;

import apk.util.ApkUtils;
import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.bean.UpdaterResponse;
import com.bramenex.ApkInstaller.bean.UpdaterResponseEntry;
import com.bramenex.ApkInstaller.helper.AppComparators;
import com.bramenex.ApkInstaller.model.AppUpdateItem;
import com.bramenex.ApkInstaller.pkghash.PackageHashLoader;
import com.bramenex.ApkInstaller.request.ChangelogRequest;
import com.bramenex.ApkInstaller.ui.adapter.AppInfoAdapter;
import com.bramenex.ApkInstaller.widget.FastScroller;
import com.bramenex.ApkInstaller.widget.PopupMenuDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

/**
 * Updater interface: Showing APK updates
 */

/**
 * 用于显示 APK 更新
 */
public class Updater extends AppCompatActivity
        implements View.OnClickListener, PopupMenuDialog.PopupMenuListener,
        LoaderManager.LoaderCallbacks<List<String>>, ChangelogRequest.ChangelogListener {
    AdView adView;
    AppInfoAdapter adapter;
    ProgressBar progressBar;
    TextView emptyView;
    ListView listView;
    PopupMenuDialog sortMenu;
    FastScroller fastScroller;
    ChangelogRequest changelog;

    /**
     * Hiding the view on failure keeps an empty ad banner from taking up space.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            adView.setVisibility(View.GONE);
            super.onAdFailedToLoad(errorCode);
        }
    };

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.updater);

        changelog = new ChangelogRequest(this, "changelog");
        // The listener is set here, before reloadUpdates can issue a request, so responses reach
        // this activity.
        changelog.setListener(this);

        sortMenu = new PopupMenuDialog(this, Gravity.TOP | Gravity.RIGHT,
                android.R.style.Animation_Dialog, R.layout.updater_menu_sort,
                R.array.menu_updater_sort_ids, 10, 10);
        sortMenu.setListener(this);
        findViewById(android.R.id.home).setOnClickListener(this);
        findViewById(R.id.refresh).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(android.R.id.progress);
        emptyView = (TextView) findViewById(android.R.id.empty);
        adapter = new AppInfoAdapter(
                this, R.layout.updater_item);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        fastScroller = (FastScroller) findViewById(R.id.fast_scroller);
        fastScroller.setFastScrollEnabled(true);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(adListener);
        ApkUtils.loadAd(adView);
        // The first load runs on creation; the refresh button repeats it.
        reloadUpdates();
    }

    @Override
    protected void onDestroy() {
        // A request still in flight is cancelled so its callbacks are not delivered to a destroyed
        // activity.
        if (changelog != null) {
            changelog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                reloadUpdates();
                break;

            case android.R.id.home:
                finish();
                break;

            case R.id.more:
                sortMenu.show();
                break;
        }
    }

    @Override
    public void onMenuItemClick(int id) {
        switch (id) {
            case R.id.sort_az:
                // Each menu id maps to one comparator; the argument passed is 1 for the first two
                // and -1 for the last two.
                adapter.sort(new AppComparators.AppInfoSubtitleComparator(1));
                break;
            case R.id.sort_developer:
                adapter.sort(new AppComparators.AppInfoTitleComparator(1));
                break;
            case R.id.sort_updated:
                adapter.sort(new AppComparators.AppInfoNameComparator(-1));
                break;
            case R.id.sort_file_size:
                adapter.sort(new AppComparators.AppInfoRankComparator(-1));
                break;
        }
    }

    @Override
    public Loader<List<String>> onCreateLoader(int id, Bundle args) {
        // The loading text appears in the empty view, which the list shows while the adapter is
        // empty.
        emptyView.setText(R.string.loading);

        switch (id) {
            // 500 is the id reloadUpdates passes to restartLoader; any other id throws.
            case 500:
                return new PackageHashLoader(getApplicationContext());
            default:
                throw new IllegalStateException("onCreateLoader err");
        }
    }

    @Override
    public void onLoadFinished(Loader<List<String>> loader, List<String> list) {
        requestChangelog(list);
    }

    public void requestChangelog(List<String> list) {
        // Any request still pending is cancelled before the new list is sent.
        if (changelog != null) {
            changelog.cancel();
        }
        changelog.requestChangelog(list);
    }

    @Override
    public void onLoaderReset(Loader<List<String>> loader) {
    }

    private void reloadUpdates() {
        adapter.clear();
        progressBar.setVisibility(View.VISIBLE);
        // restartLoader drops any earlier result, so each refresh hashes the installed packages again.
        getLoaderManager().restartLoader(500, null, this);
    }

    @Override
    public void onError(VolleyError error) {
        // If there's an error, we hide the progress bar and place an
        // error message in the empty view.
        // 在出现错误时，隐藏进度条并显示错误消息。
        progressBar.setVisibility(View.GONE);
        // The error message replaces the loading text only when no rows are shown.
        if (adapter.isEmpty()) {
            emptyView.setText(R.string.no_items_to_show);
        }
    }

    @Override
    public void onResponse(UpdaterResponse response) {
        PackageManager pm = getPackageManager();

        // Each response replaces the whole list, so rows from an earlier response are dropped.
        adapter.clear();
        // A status of 0 or less, or an empty entry list, adds nothing, so the up-to-date message
        // shows below.
        if ((response.status > 0) && (response.entries.size() != 0)) {
            // If the response was successful, parse the response and send it
            // to the adapter.
            // 如果响应成功，则请解析它并将其发送到适配器。
            for (UpdaterResponseEntry entry : response.entries) {
                String title;
                String pkg = entry.p;

                // Entries without a package name are skipped.
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }

                final int latestCode = entry.v;

                // An entry is skipped when the installed version code is already at or above the
                // latest code.
                if (ApkUtils.getVersionCode(pm, pkg) >= latestCode) {
                    continue;
                }

                ApplicationInfo appInfo = null;
                try {
                    appInfo = pm.getApplicationInfo(pkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is not installed leaves appInfo null, and the check below
                    // skips it.
                    e.printStackTrace();
                }

                if (appInfo == null) {
                    continue;
                }

                Drawable icon;
                try {
                    // If loading the icon or the label throws, the entry is skipped rather than
                    // shown with a missing value.
                    icon = appInfo.loadIcon(pm);
                    title = appInfo.loadLabel(pm).toString();
                } catch (Exception ex) {
                    continue;
                }
                // If the app is installed and if the installed version code is
                // below the latest version code, we add it to the adapter.
                // 如果已安装应用，并且已安装的版本代码低于最新版本代码，我们将其添加到适配器。
                adapter.add(new AppUpdateItem(icon, pkg, title,
                        entry.d, latestCode, entry.l,
                        entry.c));
            }
        }

        if (adapter.isEmpty()) {
            // If the adapter is empty, display a message in the empty view.
            // 如果适配器为空，请在空视图中显示一条消息。
            emptyView.setText(R.string.up_to_date);
        }

        // Hide the progress bar to ensure we display either the updates list
        // or the empty view.
        // 隐藏进度条以确保我们显示更新列表或空视图。
        progressBar.setVisibility(View.GONE);
    }
}
