/*
 * Builds, on the loader's background thread, a map from each installed application's uid to an
 * AppEntry with its package name and label. Each start of the loader runs a new load through
 * forceLoad, and the finished map is the loader's result.
 */
package com.bramenex.ApkInstaller.appmap;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bramenex.ApkInstaller.model.AppEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a map from uid to package name and label for every installed application.
 */
public class InstalledAppsLoader extends AsyncTaskLoader {
	Context context;

	public InstalledAppsLoader(Context context) {
		super(context);
		this.context = context;
	}

	public Object loadInBackground() {
		Map appsByUid = new HashMap();
		PackageManager packageManager = context.getPackageManager();
		for (ApplicationInfo appInfo : packageManager.getInstalledApplications(0)) {
			CharSequence label = packageManager.getApplicationLabel(appInfo);
			// An empty or null label becomes "?", so every entry has a non-empty label.
			if (TextUtils.isEmpty(label))
				label = "?";
			AppEntry entry = new AppEntry(appInfo.packageName, label);
			// Apps sharing one uid overwrite each other, so the last one listed keeps the key.
			appsByUid.put(appInfo.uid, entry);
		}
		return appsByUid;
	}

	protected void onStartLoading() {
		forceLoad();
	}
}
