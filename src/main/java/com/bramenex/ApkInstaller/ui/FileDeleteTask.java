/*
 * Deletes every path in the Delete activity's pendingPaths on a background thread. Only the paths
 * whose delete call returned true are collected in deletedPaths. On completion it shows a toast
 * and returns that list under the extra "ar" with result code RESULT_FIRST_USER, then finishes the
 * activity.
 */
package com.bramenex.ApkInstaller.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bramenex.ApkInstaller.R;

import java.io.File;

/**
 * Task to delete selected archives.
 * 删除选定的存档任务。
 */

/**
 * 删除选定的归档任务。
 */
class FileDeleteTask extends AsyncTask<Void, Void, Boolean> {
    final Delete activity;

    FileDeleteTask(Delete delete) {
        activity = delete;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        for (String path : activity.pendingPaths) {
            try {
                // A false return or an exception simply leaves the path out of deletedPaths; the
                // loop carries on with the next path.
                if (new File(path).delete()) {
                    activity.deletedPaths.add(path);
                }
            } catch (Exception ex) {
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Toast.makeText(activity,
                activity.getString(R.string.delete_finished), Toast.LENGTH_SHORT).show();
        activity.setResult(Delete.RESULT_FIRST_USER,
                new Intent().putExtra("ar", activity.deletedPaths));
        activity.finish();
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // Clearing on the UI thread before the work starts means the returned list holds only this
        // run's deletions.
        activity.deletedPaths.clear();
        super.onPreExecute();
    }
}
