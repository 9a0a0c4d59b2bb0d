/*
 * Fills the BackupReport activity's list on a background thread. For each item from App.getItems()
 * it publishes the app's icon, its label and a status drawable chosen from the item's state. The
 * close button shows the loading text until onPostExecute sets it to the confirm text.
 */
package com.bramenex.ApkInstaller.ui;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.bramenex.ApkInstaller.App;
import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.model.AppItem;
import com.bramenex.ApkInstaller.model.IconItem;

/**
 * Task to load icons for BackupReport from app install information.
 * 任务加载备份报表从应用安装信息的图标。
 */

/**
 * 从应用安装信息，任务加载备份报告的图标。
 */
class ReportLoadTask extends AsyncTask<Void, IconItem, Boolean> {
    final BackupReport report;

    ReportLoadTask(BackupReport report) {
        this.report = report;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        report.closeButton.setText(R.string.confirm);
    }

    @Override
    protected void onPreExecute() {
        report.closeButton.setText(R.string.loading);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(IconItem... items) {
        // Each publishProgress call passes one item, so only the first element is read.
        report.adapter.add(items[0]);
    }

    protected Boolean loadIcons() {
        for (AppItem item : App.getItems()) {
            // A state of -2 maps to the warning icon and 1 maps to the success icon; any other
            // state keeps the failed icon.
            int statusIcon = R.drawable.failed;
            switch (item.state) {
                case -2:
                    statusIcon = R.drawable.warning;
                    break;
                case 1:
                    statusIcon = R.drawable.success;
                    break;
            }
            Drawable icon;
            try {
                // PackageManager throws NameNotFoundException when the package is not installed;
                // that or any other exception falls back to the default icon.
                icon = report.packageManager.getApplicationIcon(item.packageName);
            } catch (Exception ex) {
                icon = report.getResources().getDrawable(R.drawable.ic_default_icon);
            }

            publishProgress(new IconItem(icon, item.label, statusIcon));
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadIcons();
    }
}
