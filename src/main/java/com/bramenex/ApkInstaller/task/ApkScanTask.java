/*
 * Walks primary external storage and, if one is found, secondary storage breadth-first for files
 * matching "*.apk". Each file is turned into a FileItem by ApkInfoLoader. Each item is added to
 * the fragment's items list on the worker thread and handed to its adapter on the UI thread
 * through publishProgress. The fragment's items, indexByName, adapter and views are shared state
 * that this task clears and refills. onPreExecute resets the UI or cancels the task when storage
 * cannot be used.
 */
package com.bramenex.ApkInstaller.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.helper.ApkInfoLoader;
import com.bramenex.ApkInstaller.model.FileItem;
import com.bramenex.ApkInstaller.ui.fragment.LocalApkFragment;
import com.bramenex.ApkInstaller.common.InstallerUtils;

import apk.util.ApkUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ApkScanTask extends AsyncTask<Void, FileItem, Boolean> {
    Context context;
    LocalApkFragment fragment;
    ApkInfoLoader apkReader;

    @Override
    protected Boolean doInBackground(Void... params) {
        // Lowest priority keeps the long recursive walk from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

        // Only the worker-side collections are cleared here; the adapter was already cleared in
        // onPreExecute on the UI thread.
        fragment.items.clear();
        fragment.indexByName.clear();

        // Builds a packageName to version code map over all installed applications, including
        // those the flag adds for uninstalled packages.
        List<ApplicationInfo> apps = fragment.packageManager
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo app : apps) {
            Integer version = ApkUtils.getVersionCode(fragment.packageManager, app.packageName);
            fragment.indexByName.put(app.packageName, version);
        }

        String primaryStoragePath = Environment.getExternalStorageDirectory().getPath();
        scanDirectory(primaryStoragePath, "*.apk", false);

        String secondaryStoragePath = ApkUtils.getSecondaryStoragePath(context);
        if (!TextUtils.isEmpty(secondaryStoragePath)) {
            scanDirectory(secondaryStoragePath, "*.apk", true);
        }

        return true;
    }

    @Override
    protected void onCancelled(Boolean result) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.isLoaded = false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.isLoaded = false;

        // The empty-state text and button appear only when the scan added nothing to the adapter.
        if (fragment.adapter.isEmpty()) {
            fragment.emptyTitle.setText(R.string.no_items_to_show);
            fragment.emptyButton.setText(R.string.item_featured_apps);
            fragment.emptyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onProgressUpdate(FileItem... values) {
        fragment.adapter.add(values[0]);
    }

    public ApkScanTask(LocalApkFragment fragment) {
        context = fragment.getActivity();
        this.fragment = fragment;
        apkReader = new ApkInfoLoader(fragment.getActivity());
    }

    /**
     * A file the loader cannot read yields null and is skipped silently.
     */
    private void addApk(String filePath, boolean isOnSecondaryStorage) {
        FileItem item = apkReader.loadAppInfo(filePath, isOnSecondaryStorage);
        if (item != null) {
            publishProgress(item);
            fragment.items.add(item);
        }
    }

    /**
     * Uses a FIFO queue, so the tree is visited level by level; unreadable directories, where
     * listFiles returns null, are skipped, and cancellation is checked per directory and per
     * entry.
     */
    public void scanDirectory(String path, String wildcard, boolean isOnSecondaryStorage) {
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }

        Queue<File> fileQueue = new LinkedList<>();
        fileQueue.offer(dir);

        while (!fileQueue.isEmpty()) {
            if (isCancelled()) {
                break;
            }

            File nextDir = fileQueue.poll();
            if (!nextDir.exists() && !nextDir.isDirectory()) {
                continue;
            }

            File[] files = nextDir.listFiles();
            if (files == null) {
                continue;
            }

            for (File file : files) {
                if (isCancelled()) {
                    break;
                }

                if (file.isDirectory()) {
                    fileQueue.offer(file);
                } else if (InstallerUtils.matchWildcard(wildcard, file.getName())) {
                    addApk(file.getAbsolutePath(), isOnSecondaryStorage);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Without storage access the permission flow is restarted and the task is cancelled, which
        // leads to onCancelled hiding the progress bar.
        if (!fragment.canUseStorage()) {
            fragment.onPermissionRetry();
            cancel(true);
            return;
        }

        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.emptyTitle.setText(R.string.loading);
        fragment.emptyButton.setVisibility(View.GONE);
        fragment.adapter.clear();
        fragment.adapter.notifyDataSetChanged();
    }
}
