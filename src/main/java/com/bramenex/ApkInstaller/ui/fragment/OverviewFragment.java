/*
 * Shows a title/summary list of package details produced by a PackageInfoLoader, for either an
 * installed package or an archive file. onCreate reads the package name and archive flag from the
 * arguments, onCreateView binds the list, and onActivityCreated calls loadData once per instance
 * to start the loader. On releases before Oreo, once the list for an installed package arrives, a
 * PkgSizeObserver asks the package manager for storage sizes through reflection. When the sizes
 * arrive, it appends rows for code, cache and user data.
 */
package com.bramenex.ApkInstaller.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apk.util.ApkUtils;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.ui.loader.PackageInfoLoader;
import com.bramenex.ApkInstaller.model.NamePair;
import com.bramenex.ApkInstaller.ui.adapter.TitleSummaryAdapter;

import java.lang.reflect.Method;
import java.util.List;

/**
 * A fragment for overview screen content.
 *
 * This fragment uses {@link android.app.LoaderManager.LoaderCallbacks} in order to keep
 * the package information up to date.
 */
public class OverviewFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List<NamePair>> {
    /**
     * Looked up once when the class loads. It stays null if PackageManager has no public
     * getPackageSizeInfo(String, IPackageStatsObserver), and requestSize then does nothing.
     */
    static Method sizeInfoMethod;

    static {
        try {
            sizeInfoMethod = PackageManager.class.getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
        } catch (Exception ignored) {
        }
    }

    boolean fromArchive;

    String packageName;

    Context context;
    PackageManager packageManager;
    TextView loadingText;
    ListView listView;
    TitleSummaryAdapter adapter;
    /**
     * Set on the first onActivityCreated, so loadData runs only once per fragment instance even if
     * that callback comes again.
     */
    boolean initialized = false;

    @Override
    public Loader<List<NamePair>> onCreateLoader(int id, Bundle args) {
        loadingText.setText(R.string.loading);
        return new PackageInfoLoader(context, fromArchive, packageName);
    }

    @Override
    public void onLoadFinished(Loader<List<NamePair>> loader, List<NamePair> data) {
        // The adapter is cleared before each delivery, so a reload replaces all earlier rows,
        // including any appended size rows.
        adapter.clear();
        adapter.setNotifyOnChange(false);
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
        // Size rows are requested only for installed packages below Oreo. Archives and newer
        // releases skip this step.
        if(!fromArchive && !ApkUtils.isAtLeastOreo())
            new PkgSizeObserver().requestSize(packageName, packageManager);
    }

    /**
     * Loads data by initializing the loader.
     */
    public void loadData() {
        // On Oreo and later, the dialog asks for usage access when it is missing. The loader
        // starts anyway, without waiting for the user's choice.
        if(ApkUtils.isAtLeastOreo() && !ApkUtils.hasUsageStatsPermission(context)) {
            UsageAccessDialogFragment diag = new UsageAccessDialogFragment();
            diag.show(getFragmentManager(), OverviewFragment.class.getName());
        }
        // Id 10 keys the loader in this fragment's LoaderManager, and a later call with the same
        // id reuses the existing loader.
        getLoaderManager().initLoader(10, getArguments(), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must be set: "ke" holds the package name and "hs" the fromArchive flag, both
        // optional.
        context = getActivity();
        packageManager = context.getPackageManager();
        if(getArguments().containsKey("ke"))
            packageName = getArguments().getString("ke");
        if(getArguments().containsKey("hs"))
            fromArchive = getArguments().getBoolean("hs");
        adapter = new TitleSummaryAdapter(context, R.layout.detail_item);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the rows built from the reset loader's data.
        adapter.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pager_overview, container, false);
        loadingText = (TextView) root.findViewById(android.R.id.empty);
        listView = (ListView) root.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setEmptyView(loadingText);
        return root;
    }

    class PkgSizeObserver extends IPackageStatsObserver.Stub {
        public void requestSize(String packageName, PackageManager pm) {
            if(sizeInfoMethod != null)
                try {
                    // The observer passes itself as the callback, so results arrive in
                    // onGetStatsCompleted. Any failure to invoke is swallowed, and then no size
                    // rows appear.
                    sizeInfoMethod.invoke(pm, packageName, this);
                } catch (Exception ignored) {
                }
        }

        @Override
        public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) {
            // A screen left before the sizes arrive has nowhere to show them.
            Activity activity = getActivity();
            if (activity == null)
                return;
            // The stats callback comes through the binder interface and may run off the main
            // thread, so adapter changes are posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment may detach between posting and running, and getString needs an
                    // attached fragment.
                    if (!isAdded())
                        return;
                    adapter.setNotifyOnChange(false);
                    // Each row sums internal and external parts. For example, 8 MB of code plus 2
                    // MB of external code and 5 MB of OBB passes a total of 15 MB to
                    // InstallerUtils.formatSize.
                    adapter.add(new NamePair(getString(R.string.code_data),
                            InstallerUtils.formatSize(pStats.codeSize + pStats.externalCodeSize + pStats.externalObbSize)));
                    adapter.add(new NamePair(getString(R.string.cache_data),
                            InstallerUtils.formatSize(pStats.cacheSize + pStats.externalCacheSize)));
                    adapter.add(new NamePair(getString(R.string.user_data),
                            InstallerUtils.formatSize(pStats.dataSize + pStats.externalDataSize + pStats.externalMediaSize)));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
