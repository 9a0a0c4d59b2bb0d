/*
 * Lists network connections in two stages. The activity's loader builds a map from uid to
 * installed app. When the loader finishes, a ConnectionLoadTask is started with the activity
 * itself and fills the list. The three getters expose the adapter, the map and the progress bar to
 * code that holds the activity.
 */
package com.bramenex.ApkInstaller.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.appmap.InstalledAppsLoader;
import com.bramenex.ApkInstaller.model.AppEntry;
import com.bramenex.ApkInstaller.task.ConnectionLoadTask;
import com.bramenex.ApkInstaller.ui.adapter.NetstatAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * The device's TCP/UDP connections: the uid to app map is loaded first, then ConnectionLoadTask
 * fills the list from /proc/net.
 */
public class Security extends AppCompatActivity
		implements View.OnClickListener, LoaderManager.LoaderCallbacks<Map<Integer, AppEntry>> {
	NetstatAdapter adapter;
	ProgressBar progressBar;
	Map<Integer, AppEntry> appInfoMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security);
		findViewById(R.id.back).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(android.R.id.progress);
		RecyclerView listView = (RecyclerView) findViewById(android.R.id.list);
		listView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter starts on an empty list, so the view can be attached before any data exists.
		adapter = new NetstatAdapter(this, new ArrayList<>());
		listView.setAdapter(adapter);
		// Loader id 0 with no arguments. initLoader reuses a live loader when the activity is
		// recreated and delivers its last result again.
		getLoaderManager().initLoader(0, null, this);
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
	public Loader<Map<Integer, AppEntry>> onCreateLoader(int id, Bundle args) {
		return new InstalledAppsLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<Map<Integer, AppEntry>> loader, Map<Integer, AppEntry> data) {
		// Stored before the task starts, so getAppInfoMap already returns it when the task runs.
		appInfoMap = data;
		// A new task starts on every delivery, including a repeated delivery of the same map.
		new ConnectionLoadTask(this).execute();
	}

	/**
	 * The stored map is not cleared here, so it stays readable after a reset.
	 */
	@Override
	public void onLoaderReset(Loader<Map<Integer, AppEntry>> loader) {
	}

	public NetstatAdapter getAdapter() {
		return adapter;
	}

	public Map<Integer, AppEntry> getAppInfoMap() {
		return appInfoMap;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}
}
