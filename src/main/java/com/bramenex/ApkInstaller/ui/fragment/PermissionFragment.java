/*
 * Lists the permissions an app requests, each tagged with a risk level and sorted, beside a detail
 * list that a loader fills. onCreate reads the package name ("ke") and the archive flag ("hs")
 * from the arguments and builds the adapters and risk sets. onCreateView binds both lists to their
 * adapters. onActivityCreated then calls populatePermissions, so the views and sets already exist
 * when it runs. For an installed package, some permissions also reveal matching icons in the
 * "requires" view, and loader 20 replaces the detail list with its result.
 */
package com.bramenex.ApkInstaller.ui.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.ui.loader.SignatureLoader;
import com.bramenex.ApkInstaller.helper.AppComparators;
import com.bramenex.ApkInstaller.model.NamePair;
import com.bramenex.ApkInstaller.model.PermissionEntry;
import com.bramenex.ApkInstaller.ui.adapter.ItemColorAdapter;
import com.bramenex.ApkInstaller.ui.adapter.TitleSummaryAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionFragment extends Fragment implements LoaderManager.LoaderCallbacks {
	Context context;
	PackageManager packageManager;
	boolean fromApkFile;
	String packageName;
	View requiresView;
	TextView emptyView;
	TitleSummaryAdapter detailAdapter;
	ItemColorAdapter permissionAdapter;
	ListView listView;
	ListView permissionList;
	/** High risk permissions */
	Set<String> highRiskPermissions;
	/** Medium risk permissions */
	Set<String> mediumRiskPermissions;
	/** Low risk permissions */
	Set<String> lowRiskPermissions;
	/**
	 * Maps a permission name to the id of a child view of requiresView, and both location
	 * permissions share one view. It is filled inside populatePermissions, so a repeated call
	 * re-puts the same keys and the map does not grow.
	 */
	Map<String, Integer> permissionViewIds = new HashMap<String, Integer>();


	@Override
	public Loader<List<NamePair>> onCreateLoader(int id, Bundle args) {
		// The loader is built from the package name and archive flag read in onCreate; the Bundle
		// passed in is not used.
		return new SignatureLoader(context, fromApkFile, packageName);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The callbacks interface is raw-typed, so the result arrives as Object and is cast to the
		// list type that onCreateLoader declares.
		List<NamePair> infos = (List<NamePair>) data;
		// Clearing first makes a reload replace the detail rows instead of appending to them.
		detailAdapter.clear();
		detailAdapter.addAll(infos);
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	public void populatePermissions() {
		// The loading text shows while the permission list is empty; failure paths below replace
		// it with the no-items or not-found text.
		emptyView.setText(R.string.loading);

		permissionViewIds.put("android.permission.ACCESS_FINE_LOCATION", R.id.location);
		permissionViewIds.put("android.permission.ACCESS_COARSE_LOCATION", R.id.location);
		permissionViewIds.put("android.permission.READ_CALL_LOG", R.id.phone);
		permissionViewIds.put("android.permission.READ_CONTACTS", R.id.contacts);
		permissionViewIds.put("android.permission.READ_SMS", R.id.messaging);
		permissionViewIds.put("android.permission.RECEIVE_BOOT_COMPLETED", R.id.autorun);
		permissionViewIds.put("com.android.browser.permission.READ_HISTORY_BOOKMARKS", R.id.history);

		PackageInfo info = null;
		boolean requires = false;
		// a missing package info skips the rest and only starts the loader
		load: {
			// On this path packageName is an archive file path, and the requires view is hidden
			// whatever the archive requests.
			if (fromApkFile) {
				permissionAdapter.clear();
				try {
					// Returns null when the archive cannot be parsed. In that case the empty view
					// says so, the summary is hidden, the block is left and only the loader starts.
					info = packageManager.getPackageArchiveInfo(packageName, PackageManager.GET_PERMISSIONS);
					if (info == null) {
						emptyView.setText(R.string.no_items_to_show);
						requiresView.setVisibility(View.GONE);
						break load;
					}
					// requestedPermissions is null when nothing is requested; the adapter then
					// stays empty and the no-items text is set.
					if (info.requestedPermissions != null) {
						for (String permission : info.requestedPermissions) {
							PermissionEntry entry = new PermissionEntry();
							entry.riskLevel =  riskLevel(permission);
							entry.name = permission;
							permissionAdapter.add(entry);
						}
					}
					if (permissionAdapter.isEmpty()) {
						emptyView.setText(R.string.no_items_to_show);
					} else {
						// The comparator sees the riskLevel set above: 10 high, 20 medium, 30 low,
						// 40 unknown.
						permissionAdapter.sort(AppComparators.riskOrder);
					}
				} catch (Exception e) {
					// failed to retrieve permissions for an unknown reason
				}
				// Reached after success or a caught exception, so the requires view is hidden on
				// every archive outcome except a null info.
				requiresView.setVisibility(View.GONE);
			} else {
				permissionAdapter.clear();
				try {
					// getPackageInfo throws for a package that is not installed; the catch below
					// turns that into the not-found text.
					info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
					if (info == null) {
						break load;
					}
					if (info.requestedPermissions != null) {
						for (String permission : info.requestedPermissions) {
							// For example, READ_SMS makes the R.id.messaging child visible and
							// sets requires, which keeps the requires view shown.
							if (permissionViewIds.containsKey(permission)) {
								requiresView.findViewById(permissionViewIds.get(permission)).setVisibility(
										View.VISIBLE);
								requires = true;
							}
							PermissionEntry entry = new PermissionEntry();
							entry.riskLevel =  riskLevel(permission);
							entry.name = permission;
							permissionAdapter.add(entry);
						}
					}
					if (permissionAdapter.isEmpty()) {
						emptyView.setText(R.string.no_items_to_show);
					} else {
						permissionAdapter.sort(AppComparators.riskOrder);
					}
				} catch (Exception e) {
					// failed to retrieve permissions, e.g. the package is not installed
					emptyView.setText(R.string.not_found);
				}
				// Hidden only when no requested permission matched a key in permissionViewIds.
				if (requires == false) {
					requiresView.setVisibility(View.GONE);
				}
			}
		}

		// initLoader reuses a loader already registered under id 20 rather than creating a new
		// one, so only the first call builds a SignatureLoader.
		getLoaderManager().initLoader(20, getArguments(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = getActivity();
		packageManager = context.getPackageManager();

		// getArguments() must be non-null here; a missing key leaves packageName null or
		// fromApkFile false.
		if (getArguments().containsKey("ke")) {
			packageName = getArguments().getString("ke");
		}

		if (getArguments().containsKey("hs")) {
			fromApkFile = getArguments().getBoolean("hs");
		}

		detailAdapter = new TitleSummaryAdapter(context, R.layout.detail_item);
		permissionAdapter = new ItemColorAdapter(context, R.layout.permission_item);

		// riskLevel checks the high, medium and low sets in that order, so a name in two sets
		// takes the higher risk, and a name in none gets 40.
		highRiskPermissions = new HashSet<String>();
		highRiskPermissions.add("android.permission.READ_LOGS");
		highRiskPermissions.add("android.permission.REBOOT");
		highRiskPermissions.add("android.permission.MASTER_CLEAR");
		highRiskPermissions.add("android.permission.ACCESS_FINE_LOCATION");
		highRiskPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
		highRiskPermissions.add("android.permission.READ_CALL_LOG");
		highRiskPermissions.add("android.permission.READ_CONTACTS");
		highRiskPermissions.add("android.permission.READ_SMS");
		highRiskPermissions.add("android.permission.RECEIVE_SMS");
		highRiskPermissions.add("android.permission.RECEIVE_MMS");
		highRiskPermissions.add("com.android.browser.permission.READ_HISTORY_BOOKMARKS");

		mediumRiskPermissions = new HashSet<String>();
		mediumRiskPermissions.add("android.permission.READ_CALENDAR");
		mediumRiskPermissions.add("android.permission.READ_FRAME_BUFFER");
		mediumRiskPermissions.add("android.permission.ACCOUNT_MANAGER");
		mediumRiskPermissions.add("android.permission.RECORD_AUDIO");
		mediumRiskPermissions.add("android.permission.KILL_BACKGROUND_PROCESSES");
		mediumRiskPermissions.add("android.permission.PROCESS_OUTGOING_CALLS");

		lowRiskPermissions = new HashSet<String>();
		lowRiskPermissions.add("android.permission.RECEIVE_BOOT_COMPLETED");
		lowRiskPermissions.add("android.permission.CAMERA");
		lowRiskPermissions.add("android.permission.INTERNET");
		lowRiskPermissions.add("android.permission.GET_ACCOUNTS");
		lowRiskPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
		lowRiskPermissions.add("android.permission.SYSTEM_ALERT_WINDOW");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Get the risk level for permissions. 10 stands for high risk, 20 for
	 * medium risk, 30 for low risk and 40 for unknown or no risk
	 * 
	 * @param permission
	 *            Permission name
	 * @return Risk level for given permission
	 */
	private int riskLevel(String permission) {
		// For example, CAMERA is only in the low set and yields 30; a name in no set yields 40.
		int risk;
		if (highRiskPermissions.contains(permission)) {
			risk = 10;
		} else if (mediumRiskPermissions.contains(permission)) {
			risk =  20;
		} else if (lowRiskPermissions.contains(permission)) {
			risk = 30;
		} else {
			risk = 40;
		}
		return risk;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so emptyView, requiresView and both adapters are set before
		// populatePermissions touches them.
		populatePermissions();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pager_security, container, false);
		requiresView = v.findViewById(R.id.requires);

		emptyView = (TextView) v.findViewById(android.R.id.empty);
		listView = (ListView) v.findViewById(android.R.id.list);
		listView.setAdapter(detailAdapter);
		permissionList = (ListView) v.findViewById(R.id.permission);
		permissionList.setAdapter(permissionAdapter);
		// The empty view belongs only to the permission list; an empty detail list just shows
		// nothing.
		permissionList.setEmptyView(emptyView);

		return v;
	}
}
