/*
 * Loads the icon and label of each archive path in the Delete activity's pendingPaths on a
 * background thread and hands them one at a time to the activity's adapter. It reads the
 * activity's packageManager, adapter and deleteButton directly. The button shows the loading text
 * from onPreExecute until onPostExecute restores the delete text.
 */
package com.bramenex.ApkInstaller.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.model.IconLabel;

import java.lang.reflect.Method;

class ArchiveLoadTask extends AsyncTask<Void, IconLabel, Boolean> {
    final Delete activity;

    ArchiveLoadTask(Delete delete) {
        activity = delete;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        activity.deleteButton.setText(R.string.delete);
    }

    @Override
    protected void onPreExecute() {
        activity.deleteButton.setText(R.string.loading);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(IconLabel... items) {
        // Each publishProgress call in loadArchiveInfo passes exactly one item, so only the first
        // element is read.
        activity.adapter.add(items[0]);
    }

    /**
     * Runs on the worker thread and always returns true. For each path it parses the archive with
     * GET_ACTIVITIES. When that gives a PackageInfo, it builds a Resources over the archive's own
     * assets, using the activity's display metrics and configuration. It then reads the icon and
     * label by their resource ids. A null PackageInfo or any exception leaves success false, so
     * the default icon and the "none" string are used instead.
     */
    protected Boolean loadArchiveInfo() {
        for (String pendingPath : activity.pendingPaths) {
            PackageInfo info = activity.packageManager.getPackageArchiveInfo(
                    pendingPath, PackageManager.GET_ACTIVITIES);
            Resources res;
            String apkLabel = null;
            Drawable apkIcon = null;
            boolean success = false;

            if (info != null) {
                res = activity.getResources();

                try {
                    // Load the archive's resources through its own AssetManager,
                    // calling addAssetPath by reflection.
                    // 通过反射调用 addAssetPath，用单独的 AssetManager 加载存档的资源。
                    AssetManager assetManager = AssetManager.class.newInstance();
                    // The method is looked up by name at run time, so a missing or inaccessible
                    // method throws here and falls into the empty catch, which leads to the
                    // default icon and label.
                    Method method = assetManager.getClass().getMethod(
                            "addAssetPath", new Class[]{String.class});
                    method.invoke(assetManager, pendingPath);
                    res = new Resources(assetManager, res.getDisplayMetrics(),
                            res.getConfiguration());

                    apkIcon = res.getDrawable(info.applicationInfo.icon);
                    apkLabel = res.getString(info.applicationInfo.labelRes);
                    success = true;
                } catch (Exception ex) {
                }
            }

            // If icon couldn't be loaded or apkInfo is null, set
            // default icon and package name.
            // 如果图标无法加载或apkInfo为null，设置默认图标和包名称。
            if (!success) {
                apkIcon = ContextCompat.getDrawable(activity, R.drawable.ic_default_icon);
                apkLabel = activity.getString(R.string.none);
            }
            // One entry is published per path, in the order of pendingPaths, whether or not
            // loading succeeded, so the adapter ends up with one row for every pending path.
            publishProgress(new IconLabel(apkIcon, apkLabel, pendingPath));
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadArchiveInfo();
    }
}
