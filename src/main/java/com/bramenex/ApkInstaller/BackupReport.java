/*
 * Lists the outcome of a backup run, one row per app with its icon, label and a status icon. The
 * intent's "backup_report" list only decides whether the screen stays open. The rows come from
 * App.getItems(), loaded by a background task that publishes one IconItem at a time into an
 * IconArrayAdapter. Tapping a row with the warning status shows a toast, and Close finishes the
 * screen.
 */
package com.bramenex.ApkInstaller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.model.AppItem;
import com.bramenex.ApkInstaller.model.IconItem;
import com.bramenex.ApkInstaller.ui.adapter.IconArrayAdapter;

import java.util.ArrayList;

public class BackupReport extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView headerView;
    ArrayAdapter adapter;
    ArrayList reportItems;
    /**
     * Read from the background task; it is assigned before that task starts.
     */
    PackageManager packageManager;
    private ListView resultList;
    Button closeButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Window window=getWindow();
	    window.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.backup_report);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.detail);
	    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        packageManager=getPackageManager();
		resultList=(ListView)findViewById(R.id.lvResult);
		headerView=(TextView)findViewById(R.id.tvHeader);
        closeButton=(Button)findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		adapter=new IconArrayAdapter(this, R.layout.backup_report_item);
		resultList.setOnItemClickListener(this);
		resultList.setAdapter(adapter);

		// get result from backup
		reportItems=getIntent().getParcelableArrayListExtra("backup_report");
		// A null or empty report closes the screen at once, so the icons are only loaded when there
		// is at least one item.
		if (reportItems == null || reportItems.size()==0) {
			finish();
			return;
		}

		headerView.setText(getString(R.string.backup_completed, InstallerUtils.getStoragePath(this, true)));
		// one row per copied app (App.getItems(), whose states ApkCopyTask set)
		new AsyncTask<Void, IconItem, Void>() {
			protected Void doInBackground(Void... params) {
				for (AppItem item : App.getItems()) {
					Drawable icon;
					try {
						icon=packageManager.getApplicationIcon(item.packageName);
					} catch (Exception e) {
						// A package that can't be resolved, for example one uninstalled since the
						// backup, gets the default icon instead.
						icon=getResources().getDrawable(R.drawable.ic_default_icon);
					}
					// Status mapping: state 1 gives success, -2 gives warning, and any other
					// value, for example 0 or -1, gives failed.
					publishProgress(new IconItem(icon, item.label, item.state==1 ? R.drawable.success : item.state==-2 ? R.drawable.warning : R.drawable.failed));
				}
				return null;
			}

			protected void onProgressUpdate(IconItem... items) {
				// Runs on the UI thread. Each publishProgress call passes exactly one item, so
				// only index 0 is read, and each row appears as soon as it is loaded.
				adapter.add(items[0]);
			}
		}.execute();
	}

    public void onItemClick(AdapterView parent, View v, int position, long id) {
		IconItem entry=(IconItem)resultList.getItemAtPosition(position);
		// Only warning rows react, which are the state -2 items from the loader; success and
		// failed rows do nothing when tapped.
		if (entry.statusIcon==R.drawable.warning) {
			Toast.makeText(this, getString(R.string.protected_app), Toast.LENGTH_SHORT).show();
		}
    }

	public void onClick(View v) {
		switch (v.getId()){
			case R.id.close:
				finish();
				break;
		}
	}
}
