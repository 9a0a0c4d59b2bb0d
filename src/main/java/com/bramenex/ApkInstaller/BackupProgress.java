/*
 * Shows progress while the selected apps are copied as backups, then hands over to the report
 * screen. onCreate starts ApkCopyTask only when the launch intent has "mode" equal to 100 and a
 * non-null "pending_backup" list. The task reports each item through onProgress, which updates the
 * icon, name, count text and bar on the UI thread. onComplete closes this screen and passes the
 * same list on to BackupReport as "backup_report".
 */
package com.bramenex.ApkInstaller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramenex.ApkInstaller.task.ApkCopyTask;

import java.util.ArrayList;

/**
 * Runs ApkCopyTask over App.getItems() (the list passed in the intent sets the count), shows
 * per-item progress, and opens BackupReport when the task completes.
 */
public class BackupProgress extends Activity implements ApkCopyTask.ApkCopyListener{
	ProgressBar progressBar;
	ImageView iconView;
	TextView percentView;
	TextView nameView;
	/**
	 * Only its size and its hand-off to BackupReport are used here; it stays null if the intent
	 * has no list.
	 */
	public ArrayList pendingBackups;
	ApkCopyTask backupTask;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Window window=getWindow();
	    window.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.backup_progress);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.backup);
	    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		progressBar=(ProgressBar)findViewById(R.id.pbTotal);
		progressBar.setIndeterminate(false);
		percentView=(TextView)findViewById(R.id.tvPercent);
		nameView=(TextView)findViewById(R.id.tvName);
		iconView=(ImageView)findViewById(R.id.ivIcon);
		Button btnDiscard=(Button)findViewById(R.id.btnDiscard);
        btnDiscard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backupTask.cancel(true);
				finish();
			}
		});

		Intent launchIntent=getIntent();
		if (launchIntent!=null && launchIntent.getIntExtra("mode", -1)==100) {
			pendingBackups=launchIntent.getParcelableArrayListExtra("pending_backup");
			if (pendingBackups!=null) {
				int progressMax=pendingBackups.size();
				progressBar.setMax(progressMax);
				// Progress starts at 1, so before the first callback the bar and text read 1 of N;
				// with 3 items the text is formatted from (1, 3).
				progressBar.setProgress(1);
				percentView.setText(getString(R.string.format_percent, 1, progressMax));
				backupTask=new ApkCopyTask(this);
				backupTask.setListener(this);
				backupTask.execute();
			}
		}
	}

	public final void onProgress(int progress, int max, String label, String packageName) {
		// The callback can come from the task's worker thread, so the views are only touched
		// inside runOnUiThread.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					iconView.setImageDrawable(getPackageManager().getApplicationIcon(packageName));
				} catch (Exception e) {
					iconView.setImageResource(R.drawable.icon);
				}
				nameView.setText(label);
				percentView.setText(getString(R.string.format_percent, progress, max));
				progressBar.setProgress(progress);
			}
		});
	}

	public final void onCancel() {
	}

	public final void onComplete() {
		// BackupReport closes itself at once if this list is null or empty.
		finish();
        Intent intent=new Intent(this, BackupReport.class);
		intent.putExtra("backup_report", pendingBackups);
        startActivity(intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key must not interrupt a running backup
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Returning without calling super skips the default back handling, which would finish
			// the activity.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
