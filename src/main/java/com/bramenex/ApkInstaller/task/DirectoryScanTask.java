/*
 * Lists one directory level, without recursion, through ApkFileFilter and skips hidden entries.
 * Subdirectories become directory FileItems built here. Files are read by ApkInfoLoader as
 * primary-storage items. Each item reaches the fragment's adapter through publishProgress and is
 * added there with a refresh. After the scan the fragment sorts the items; an empty result shows a
 * "go up a level" button.
 */
package com.bramenex.ApkInstaller.task;

import android.os.AsyncTask;
import android.view.View;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.helper.ApkInfoLoader;
import com.bramenex.ApkInstaller.model.FileItem;
import com.bramenex.ApkInstaller.ui.fragment.LocalApkFragment;
import com.bramenex.ApkInstaller.common.ApkFileFilter;

import java.io.File;

public class DirectoryScanTask extends AsyncTask<Void, FileItem, Boolean> {
    String path;
    LocalApkFragment fragment;
    ApkInfoLoader apkReader;

    @Override
    protected void onCancelled(Boolean result) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.isLoaded = false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.isLoaded = false;
        // Sorting runs once, after every item has been added one by one during progress updates.
        fragment.sortItems();

        if (fragment.adapter.isEmpty()) {
            fragment.emptyTitle.setText(R.string.no_items_to_show);
            fragment.emptyButton.setText(R.string.item_go_up_a_level);
            fragment.emptyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onProgressUpdate(FileItem... values) {
        fragment.adapter.add(values[0]);
        // Notifying after each add makes entries appear while the directory is still being read.
        fragment.adapter.notifyDataSetChanged();
    }

    public DirectoryScanTask(LocalApkFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
        apkReader = new ApkInfoLoader(fragment.getActivity());
    }

    protected Boolean loadEntries() {
        File rootDirectory = new File(path);
        // A path that is not a directory ends the scan with success and no entries.
        if (!rootDirectory.isDirectory()) {
            return true;
        }

        File[] entries = rootDirectory
                .listFiles(new ApkFileFilter());
        // listFiles returns null when the directory cannot be read; onPostExecute treats both
        // results the same way.
        if (entries == null) {
            return false;
        }

        for (File file : entries) {
            if (file.isHidden()) continue;

            if (!file.isDirectory()) {
                // The false flag marks the file as being on primary storage.
                FileItem item = apkReader.loadAppInfo(file.getPath(), false);
                if (item != null) {
                    publishProgress(item);
                }
            } else {
                // Directory entries need no APK parsing, so their display name, label and path are
                // all taken from the File itself.
                FileItem item = new FileItem();
                item.directory = true;
                item.displayName = file.getName();
                item.label = file.getName();
                item.path = file.getPath();
                publishProgress(item);
            }
        }

        return true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadEntries();
    }

    @Override
    protected void onPreExecute() {
        // Without storage access the permission flow is restarted and the task is cancelled before
        // any UI reset.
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
