/*
 * Shows the result list of a backup run, with a header naming the storage path and a close button.
 * The list uses IconArrayAdapter, and ReportLoadTask is started with this activity after the
 * adapter is attached. Tapping a row whose status icon is the warning drawable shows a short
 * toast.
 */
package com.bramenex.ApkInstaller.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.model.IconItem;
import com.bramenex.ApkInstaller.ui.adapter.IconArrayAdapter;

public class BackupReport extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	ListView list;
	TextView header;
	Button closeButton;
	IconArrayAdapter adapter;
	PackageManager packageManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.backup_report);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.detail);

        packageManager = getPackageManager();
		
		list = (ListView) findViewById(R.id.lvResult);
		header = (TextView) findViewById(R.id.tvHeader);
		closeButton = (Button) findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		
		adapter = new IconArrayAdapter(this, R.layout.backup_report_item);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);
		
		final String storagePath = InstallerUtils.getStoragePath(this, true);
		// With an empty or null path, the header keeps its layout text.
		if (!TextUtils.isEmpty(storagePath)) {
			header.setText(getString(R.string.backup_completed, storagePath));
		}
		new ReportLoadTask(this).execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.close:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows with any other status icon do nothing when tapped.
		if (((IconItem) list.getItemAtPosition(position)).statusIcon == R.drawable.warning) {
			Toast.makeText(this, getString(R.string.protected_app), Toast.LENGTH_SHORT).show();
		}
	}
}
