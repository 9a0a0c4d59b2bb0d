/*
 * Shows progress while ApkCopyTask copies the items returned by App.getItems, then opens
 * BackupReport. The task is started only when the launching intent carries mode 100. It reports
 * each item through onProgress and the end through onComplete, while the button cancels it and
 * closes the screen.
 */
package com.bramenex.ApkInstaller.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramenex.ApkInstaller.App;
import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.task.ApkCopyTask;

public class BackupProgress extends Activity implements ApkCopyTask.ApkCopyListener, View.OnClickListener {
	ImageView icon;
	TextView label;
	TextView percent;
	ProgressBar progressBar;
	ApkCopyTask task;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.backup_progress);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_export);
		
		progressBar = (ProgressBar) findViewById(android.R.id.progress);
		progressBar.setIndeterminate(false);
		
		percent = (TextView) findViewById(R.id.percent);
		label = (TextView) findViewById(R.id.label);
		icon = (ImageView) findViewById(android.R.id.icon);
		findViewById(android.R.id.button1).setOnClickListener(this);

		Intent intent = getIntent();
        if (intent != null && intent.getIntExtra("mode", -1) == 100) {
			// The bar starts at one out of the total, for example 1 of 5, before the task reports
			// anything.
			final int overallProgress = 1;
            final int total = App.getItems().size();
			
			progressBar.setMax(total);
			progressBar.setProgress(overallProgress);
			percent.setText(getString(R.string.format_percent, overallProgress, total));
			
			task = new ApkCopyTask(this);
			task.setListener(this);
			task.execute();
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onProgress(final int overallProgress, final int total, final String appLabel, final String packageName) {
		// Views may only be changed on the UI thread, so the update is posted there and this
		// callback works from whatever thread the task uses.
		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Drawable appIcon;
					try {
						// If the package's icon can't be loaded, the app's own icon is shown
						// instead.
						appIcon = getPackageManager().getApplicationIcon(packageName);
					} catch (Exception e) {
						appIcon = getResources().getDrawable(R.drawable.icon);
					}
                    label.setText(appLabel);
                    icon.setImageDrawable(appIcon);
                    percent.setText(getString(R.string.format_percent, overallProgress, total));
                    progressBar.setProgress(overallProgress);
				}
			});
	}

	@Override
	public void onComplete() {
		// The result is set before finish so that the caller receives RESULT_OK, and the report
		// screen is then started on its own.
		setResult(RESULT_OK);
		finish();
		startActivity(new Intent(this, BackupReport.class));
	}

	@Override
	public void onClick(View v) {
		task.cancel(true);
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key-down events are not passed to super.onKeyDown, so the default back handling
		// there does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
		}
			
		return super.onKeyDown(keyCode, event);
	}
}
