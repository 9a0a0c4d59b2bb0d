/*
 * Shows a three-row list: whether USB debugging is on, read from the system settings each time the
 * screen resumes, plus two rows that open web pages. Each row is an AdbItem whose status code
 * picks the text and color in the adapter's getView. onItemClick maps the row position to an
 * action, so the order of the adds in onResume must match the positions handled there.
 */
package com.bramenex.ApkInstaller.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.model.AdbItem;

import apk.util.ApkUtils;

public class ADB extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	ArrayAdapter<AdbItem> adapter;
	ListView listView;
	
	@Override
	protected void onResume() {
		super.onResume();

        // The list is rebuilt on every resume, so a change made in the system settings shows when
        // the user returns.
        adapter.clear();
		// status 0 when ADB is enabled, 1 when disabled; before API 17 the setting is a secure one
		int adb = ApkUtils.isAtLeastJellyBeanMr1() ? Settings.Global.getInt(getContentResolver(), "adb_enabled", 0)
				: Settings.Secure.getInt(getContentResolver(), "adb_enabled", 0);
		// A setting of 1 gives status 0 and a setting of 0 gives status 1; any positive value
		// counts as enabled.
		adapter.add(new AdbItem(R.drawable.ic_developer, getString(R.string.adb_status), adb > 0 ? 0 : 1));
		adapter.add(new AdbItem(R.drawable.ic_sync, getString(R.string.apk_installer_for_windows), 2));
		adapter.add(new AdbItem(R.drawable.ic_usb, getString(R.string.adb_driver), 2));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
                finish();
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adb);
		
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		
		findViewById(R.id.back).setOnClickListener(this);
        adapter = new ArrayAdapter<AdbItem>(this, R.layout.adb_item) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				ADB.AdbViewHolder viewHolder;
				// Only a fresh view is inflated and given a holder; recycled views reuse the
				// holder stored in their tag, which avoids repeated findViewById lookups.
				if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.adb_item, parent, false);
                    viewHolder = new ADB.AdbViewHolder();
					viewHolder.icon = (ImageView) view.findViewById(R.id.app_icon);
					viewHolder.label = (TextView) view.findViewById(R.id.app_name);
					viewHolder.status = (TextView) view.findViewById(R.id.app_value);
					view.setTag(viewHolder);
				}
				AdbItem item = getItem(position);

                viewHolder = (ADB.AdbViewHolder) view.getTag();
				viewHolder.icon.setImageResource(item.icon);
				viewHolder.label.setText(item.label);
				// Status 1 gets its own color, while 0 and 2 share one; any other code leaves the
				// recycled view's previous text in place.
				switch (item.status) {
					case 0:
						viewHolder.status.setText(R.string.enabled);
						viewHolder.status.setTextColor(0xFF579A10);
						break;
					case 1:
						viewHolder.status.setText(R.string.disabled);
						viewHolder.status.setTextColor(0xFFFF0000);
						break;
					case 2:
						viewHolder.status.setText(R.string.pc_version);
						viewHolder.status.setTextColor(0xFF579A10);
						break;
				}
				return view;
			}
		};
        
        listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		switch (position) {
			// The status row does nothing when tapped.
			case 0:
				return;
			case 1:
				intent = new Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example/faqs/setup-guide"));
				break;
			case 2:
				intent = new Intent("android.intent.action.VIEW", Uri.parse("https://adbdriver.com/"));
				break;
			default:
				return;
		}

        // Reached only for positions 1 and 2, so intent is always set here.
        startActivity(intent);
	}

	public static class AdbViewHolder {
		public ImageView icon;
		public TextView label;
		public TextView status;
	}
}
