/*
 * Lists installed apps in a searchable, sortable, filterable list and runs actions on them:
 * backing up selected APKs, uninstalling, sharing, making launcher shortcuts and opening system
 * screens. A filter choice from the radio menu sets filterMode and starts reloadApps on a
 * background thread. Results come back through ManagerHandler, which rebuilds the adapter from
 * appData on the UI thread. Package sizes arrive later through PackageSizeObserver. A backup moves
 * through a chain of steps: storage and SD-card permission checks, optional pick of the SD-card
 * document tree, the runtime write permission and then BackupProgress, with onActivityResult
 * resuming the chain by request code. Package install, remove and change broadcasts trigger a full
 * reload.
 */
package com.bramenex.ApkInstaller.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriPermission;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import apk.util.ApkUtils;
import com.bramenex.ApkInstaller.App;
import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.common.ApkList;
import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.common.storage.ExternalStorageInfo;
import com.bramenex.ApkInstaller.common.storage.SdCardStorageInfo;
import com.bramenex.ApkInstaller.helper.AppComparators.AppNameComparator;
import com.bramenex.ApkInstaller.helper.AppComparators.DisplayNameComparator;
import com.bramenex.ApkInstaller.helper.AppComparators.UpdateTimeComparator;
import com.bramenex.ApkInstaller.helper.AppComparators.TotalSizeComparator;
import com.bramenex.ApkInstaller.model.AppDetail;
import com.bramenex.ApkInstaller.model.AppItem;
import com.bramenex.ApkInstaller.model.InstallResult;
import com.bramenex.ApkInstaller.model.PermissionState;
import com.bramenex.ApkInstaller.ui.adapter.FileListAdapter;
import com.bramenex.ApkInstaller.ui.fragment.RetryPermissionDialogFragment;
import com.bramenex.ApkInstaller.ui.fragment.SettingsPermissionDialogFragment;
import com.bramenex.ApkInstaller.ui.fragment.UsageAccessDialogFragment;
import com.bramenex.ApkInstaller.widget.FastScroller;
import com.bramenex.ApkInstaller.widget.PopupDialog;
import com.bramenex.ApkInstaller.widget.PopupMenuDialog;
import com.bramenex.ApkInstaller.widget.RadioMenuDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Manager extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener,
		PopupMenuDialog.PopupMenuListener, ListView.OnItemClickListener, ListView.OnItemLongClickListener,
		RadioMenuDialog.FilterPopupMenuListener, RetryPermissionDialogFragment.RetryListener,
		UsageAccessDialogFragment.UsageAccessListener {
	// Hidden API, looked up by reflection
	static Method getPackageSizeInfoMethod;

	static {
		// If the lookup throws, the field stays null and requestPackageSize quietly does nothing,
		// so size columns are simply never filled.
		try {
			getPackageSizeInfoMethod = PackageManager.class.getMethod("getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);
		} catch (Exception e) {
		}
	}

	/**
	 * Holds only what is on screen: search and the handler clear and refill it from appData.items,
	 * so toggled checked flags live on the shared AppDetail objects.
	 */
	FileListAdapter adapter;
	ListView listView;
	/**
	 * Shared between the loader thread, the size observer and the UI; items is the ordered list
	 * and itemsByPackage maps a package name to the same AppDetail for size updates.
	 */
	ApkList appData;
	Drawable defaultIcon;
	FastScroller fastScroller;
	boolean initialized;
	PopupMenuDialog sortMenu, contextMenu;
	PackageMonitorReceiver packageReceiver;
	/**
	 * Set by onItemLongClick and read by the context-menu actions in onMenuItemClick, so they
	 * always refer to the last long-pressed row.
	 */
	String selectedPackage, selectedTitle;
	SearchView searchView;
	ManagerHandler handler = new ManagerHandler(this);
	RadioMenuDialog moreMenu;
	/**
	 * sortMode is persisted under "dt" as 0 to 3; filterMode follows filterApps: 0 keeps all, 1
	 * keeps FLAG_SYSTEM apps, 2 keeps the rest, 3 keeps apps with a wearable meta-data key.
	 */
	int sortMode, filterMode = 2, selectedPosition;

	/**
	 * Null or empty input is returned unchanged, and filter mode 0 or any unknown mode returns the
	 * same list object rather than a copy.
	 */
	List<ApplicationInfo> filterApps(List<ApplicationInfo> applications) {
		if (applications == null || applications.size() == 0) {
			return applications;
		}
		List<ApplicationInfo> result;
		switch (filterMode) {
			case 1: // Pre-installed
				result = new ArrayList<ApplicationInfo>();
				for (ApplicationInfo info : applications) {
					if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						result.add(info);
					}
				}
				return result;
			case 2: // User-installed
				result = new ArrayList<ApplicationInfo>();
				for (ApplicationInfo info : applications) {
					if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						result.add(info);
					}
				}
				return result;
			case 3: // Wear
				result = new ArrayList<ApplicationInfo>();
				for (ApplicationInfo info : applications) {
					// Apps without a meta-data bundle are never counted as wearable; one matching
					// key is enough, hence the break.
					if (info.metaData != null) {
						for (String metaKey : info.metaData.keySet()) {
							if (TextUtils.equals("com.google.android.wearable.beta.app", metaKey)
									|| TextUtils.equals("com.google.android.wearable.app", metaKey)) {
								result.add(info);
								break;
							}
						}
					}
				}
				return result;
		}
		return applications;
	}

	/**
	 * Request code 6000 brings the user back to onActivityResult, where an OK result opens the
	 * document-tree picker.
	 */
	private void showLollipopTips(int errorCode) {
		Intent intent = new Intent(this, LollipopTips.class).
				putExtra("nodeName", errorCode);
		startActivityForResult(intent, 6000);
	}

	private void startBackupProgress() {
		Intent intent = new Intent();
		intent.setClass(this, BackupProgress.class);
		// The flags keep the progress screen out of recents and history; its OK result (request
		// 5011) unchecks every row.
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("mode", 100);
		startActivityForResult(intent, 5011);
	}

	/**
	 * App's shared item list is cleared and refilled first, because the 5010 branch of
	 * onActivityResult later re-reads App.getItems to redo the space check.
	 */
	private void startBackup(final List<AppItem> apps) {
		App.clearItems();
		long totalSize = 0;
		for (AppItem item : apps) {
			totalSize += item.size;
			App.addItem(item);
		}
		// The SD-card permission checks below run only on Lollipop or later when the "si"
		// preference is false.
		boolean romSelected = getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("si", true);
		if (ApkUtils.isAtLeastLollipop() && !romSelected) {
			PermissionState state;
			String secondStoragePath = ApkUtils.getSecondaryStoragePath(this);
			// Example: an empty or unmounted secondary storage path yields ERROR without querying
			// any URI permissions.
			if (TextUtils.isEmpty(secondStoragePath) || !ApkUtils.isStorageMounted(secondStoragePath)) {
				state = PermissionState.ERROR;
			} else {
				String secondStorageUri = ApkUtils.getSecondaryStorageUri(this);
				if (!TextUtils.isEmpty(secondStorageUri)) {
					Set<String> secondStorageUris = new HashSet<>();
					List<UriPermission> persistedUris = getContentResolver().getPersistedUriPermissions();
					// The tree URI counts as granted only if it exactly matches, as a string, one
					// of the persisted URI permissions.
					if (!persistedUris.isEmpty()) {
						for (UriPermission persistedUri : persistedUris) {
							secondStorageUris.add(persistedUri.getUri().toString());
						}
					}
					state = secondStorageUris.contains(secondStorageUri) ? PermissionState.GRANTED : PermissionState.DENIED;
				} else {
					state = PermissionState.ERROR;
				}
			}
			// Ordinal 1 shows the tips screen (code 6001) and ordinal 2 opens SDCardAbsent
			// (request 5010); any other ordinal falls through to the space check.
			switch (state.ordinal()) {
				case 1:
					showLollipopTips(6001);
					return;
				case 2:
					startActivityForResult(new Intent(this, SDCardAbsent.class), 5010);
					return;
			}
		}
		// The comparison is strict: a total equal to the available bytes is treated as not enough
		// space, and an empty list (total 0) passes whenever any space is free.
		boolean enoughSpace = totalSize < InstallerUtils.getAvailableStorage(this);
		if (enoughSpace) {
			requestStorageAndBackup();
		} else {
			ApkUtils.showSnackbar(listView, getString(R.string.storage_space_low), Snackbar.LENGTH_LONG);
		}
	}

	@Override
	public void onCancel() {
		moreMenu.selectOption(R.id.choice_user_installed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backup:
				// Rows are matched by adapter position, so only items visible under the current
				// search or filter can be selected.
				int count = countSelected();
				if (count == 0) {
					ApkUtils.showSnackbar(listView, getString(R.string.not_selected_backup), Snackbar.LENGTH_SHORT);
					return;
				}
				List<AppItem> apps = new ArrayList<>();
				AppItem appItem;
				for (int i = 0; i < listView.getCount(); i++) {
					AppDetail app = adapter.getItem(i);
					if (app.checked) {
						// Packages whose summary comes back null are skipped, so startBackup may
						// receive fewer items than were checked, even none.
						appItem = ApkUtils.getAppSummary(this, app.packageName);
						if (appItem != null) {
							apps.add(appItem);
						}
					}
				}
				startBackup(apps);
				break;
			case R.id.delete:
				int uninstallCount = countSelected();
				if (uninstallCount > 0) {
					AppDetail app;
					for (int i = 0; i < listView.getCount(); i++) {
						app = adapter.getItem(i);
						if (app.checked) {
							// One uninstall request is started for each checked row, in list
							// order.
							ApkUtils.uninstallPackage(this, app.packageName);
						}
					}
				} else {
					ApkUtils.showSnackbar(listView, getString(R.string.not_selected_uninstall), Snackbar.LENGTH_LONG);
				}
				break;
			case android.R.id.home:
				finish();
				break;
			case R.id.more:
				moreMenu.show();
				break;
			case R.id.sort:
				sortMenu.show();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// defaultIcon and sortMode must be set before the adapter and menus are built, since both
		// are used by later steps.
		initialized = true;
		defaultIcon = ContextCompat.getDrawable(this, R.drawable.ic_default_icon);
		sortMode = getSharedPreferences("prefs", MODE_PRIVATE).getInt("dt", 0);
		appData = new ApkList();
		setContentView(R.layout.manager);
		findViewById(android.R.id.home).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
		findViewById(R.id.sort).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		findViewById(R.id.backup).setOnClickListener(this);
		sortMenu = new PopupMenuDialog(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				android.R.style.Animation_Dialog, R.layout.manager_menu_sort, R.array.menu_manager_sort_ids, 50, 10);
		sortMenu.setListener(this);
		moreMenu = new RadioMenuDialog(this, Gravity.TOP | Gravity.RIGHT,
				R.style.PopupRightAnimation, R.layout.manager_menu_more, R.array.menu_manager_more_ids,
				10, 10, R.id.filter_by);
		moreMenu.setListener(this);
		// On Oreo and later without usage-stats access, the usage dialog is shown instead of
		// selecting the default filter; onCancel then selects it.
		if (ApkUtils.isAtLeastOreo() && !ApkUtils.hasUsageStatsPermission(this)) {
			UsageAccessDialogFragment usageAccessDialog = new UsageAccessDialogFragment();
			usageAccessDialog.setUsageListener(this);
			usageAccessDialog.show(getFragmentManager(), UsageAccessDialogFragment.class.getName());
		} else {
			moreMenu.selectOption(R.id.choice_user_installed);
		}
		contextMenu = new PopupMenuDialog(this, Gravity.CENTER,
				android.R.style.Animation_Dialog, R.layout.manager_menu_context, R.array.menu_manager_ids, 0, 0);
		contextMenu.setListener(this);
		searchView = (SearchView) findViewById(R.id.search);
		searchView.setOnQueryTextListener(this);
		ApkUtils.tintSearchView(searchView);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		fastScroller = (FastScroller) findViewById(R.id.fast_scroller);
		fastScroller.setFastScrollEnabled(true);
		adapter = new FileListAdapter(this, R.layout.manager_item, defaultIcon);
		listView.setAdapter(adapter);
		// The tutorial dialog appears while the "frm" preference is true; ManagerClickListener
		// handles its buttons.
		if (getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("frm", true)) {
			PopupDialog manualDlg = new PopupDialog(this, Gravity.CENTER,
					android.R.style.Animation_Dialog, R.layout.manager_tutorial);
			manualDlg.setListener(new ManagerClickListener(this));
			manualDlg.show();
		}
		// The receiver is registered here and unregistered in onDestroy; the "package" scheme is
		// required, because package broadcasts carry a package: data URI and would not match a
		// filter without it.
		packageReceiver = new PackageMonitorReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		intentFilter.addDataScheme("package");
		this.registerReceiver(packageReceiver, intentFilter);
	}

	/**
	 * The API level 21 target covers the document-tree picker and persistable URI permissions used
	 * in the 5000 and 6000 branches.
	 */
	@TargetApi(21)
	@Override
	public void onActivityResult(int requestCode/* 请求码 */, int resultCode/* 结果码 */, Intent data /* 返回的数据 */) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 4000 reselects the default filter whatever the result code.
		if (requestCode == 4000) {
			moreMenu.selectOption(R.id.choice_user_installed);
		} else if (requestCode == 5010 && resultCode == RESULT_OK) {
			boolean enoughSpace;
			// Re-sums the sizes that startBackup stored in App; if there is still too little
			// space, BackupOptions opens again with the same code, so each OK result repeats this
			// check.
			List<AppItem> apps = App.getItems();
			long totalSize = 0;
			if (apps != null && apps.size() > 0) {
				for (AppItem item : apps) {
					totalSize += item.size;
				}
			}
			enoughSpace = totalSize < InstallerUtils.getAvailableStorage(this);
			if (enoughSpace) {
				requestStorageAndBackup();
			} else {
				startActivityForResult(new Intent(this, BackupOptions.class), 5010);
			}
		} else if (requestCode == 5011 && resultCode == RESULT_OK) {
			// Notifications are held off while every row is unchecked, then one
			// notifyDataSetChanged redraws the list.
			adapter.setNotifyOnChange(false);
			for (int i = 0; i < adapter.getCount(); i++) {
				AppDetail app = adapter.getItem(i);
				app.checked = false;
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == 6000 && resultCode == RESULT_OK) {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			startActivityForResult(intent, 5000);
		} else if (requestCode == 5000) {
			// A cancelled picker shows the tips again with code 6003.
			if (resultCode != RESULT_OK) {
				showLollipopTips(6003);
				return;
			}
			InstallResult pickResult;
			boolean permissionTaken = false;
			Uri documentTree = data.getData();
			String documentString = documentTree.toString();
			Uri.Builder documentBuilder = new Uri.Builder();
			documentBuilder.scheme(ContentResolver.SCHEME_CONTENT)
					.authority("com.android.externalstorage.documents")
					.appendPath("tree")
					.appendPath("primary");
			if (documentString.startsWith(documentBuilder.build().toString())) {
				pickResult = InstallResult.SELECTED_INCORRECT_INTERNAL;
			} else {
				String secondStorageUri = ApkUtils.getSecondaryStorageUri(this);
				if (TextUtils.isEmpty(secondStorageUri)) {
					pickResult = InstallResult.SDCARD_UNAVAILABLE;
				} else if (!secondStorageUri.equals(documentString)) {
					pickResult = InstallResult.SELECTED_INCORRECT_NOT_ROOT;
				} else {
					final ContentResolver resolver = getContentResolver();
					try {
						// Taking the grant as persistable keeps write access to the tree after
						// restarts; a SecurityException just leaves permissionTaken false.
						resolver.takePersistableUriPermission(documentTree,
								Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						permissionTaken = true;
					} catch (final SecurityException e) {
						// do nothing
					}
					pickResult = permissionTaken ? InstallResult.OK : InstallResult.PERMISSION_DENIED;
				}
			}
			int ordinal = pickResult.ordinal();
			// Ordinals 0 and 1 show the tips with code 6004, ordinals 2 and 3 end silently, and
			// any other ordinal continues to the write-permission step.
			if (ordinal == 0 || ordinal == 1) {
				showLollipopTips(6004);
				return;
			}
			if (ordinal == 2 || ordinal == 3) {
				return;
			}
			requestStorageAndBackup();
		}
	}

	@Override
	public void onMenuItemClick(int id) {
		switch (id) {
			case R.id.create_shortcut: {
				String packageName = selectedPackage;
				PackageManager packageManager = getPackageManager();
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
				ResolveInfo selectedApp = null;
				// Without a break the last launcher activity of the package wins when it has
				// several.
				for (ResolveInfo app : apps) {
					if (packageName.equals(app.activityInfo.packageName)) {
						selectedApp = app;
					}
				}
				if (selectedApp != null) {
					packageName = selectedPackage;
					packageManager = getPackageManager();
					Intent appIntent = new Intent();
					appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appIntent.setComponent(new ComponentName(packageName, selectedApp.activityInfo.name));
					Intent intent = new Intent();
					intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
							appIntent);
					intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
							selectedApp.activityInfo.loadLabel(packageManager).toString());
					Drawable drawable = selectedApp.activityInfo.loadIcon(packageManager);
					if (!(drawable instanceof BitmapDrawable))
						drawable = InstallerUtils.toBitmapDrawable(getResources(), drawable);
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap icon;
					// A drawable whose height differs from the system app icon size is redrawn
					// into a square of that size; the whole source rect is stretched into it, so
					// for example a 96x64 bitmap drawn into 48x48 loses its aspect ratio.
					if (drawable.getIntrinsicHeight() != (int) getResources().getDimension(android.R.dimen.app_icon_size)) {
						Bitmap source = bitmapDrawable.getBitmap();
						int boundWidth = (int) getResources().getDimension(android.R.dimen.app_icon_size);
						int w = source.getWidth();
						int h = source.getHeight();
						icon = Bitmap.createBitmap(boundWidth, boundWidth, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas();
						Paint paint = new Paint();
						canvas.setBitmap(icon);
						paint.setDither(true);
						paint.setFilterBitmap(true);
						Rect src = new Rect(0, 0, w, h);
						Rect dst = new Rect(0, 0, boundWidth, boundWidth);
						canvas.drawBitmap(source, src, dst, paint);
					} else {
						icon = bitmapDrawable.getBitmap();
					}
					intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
							icon);
					// The "duplicate" extra is false so the launcher is asked not to add a second
					// copy of an existing shortcut.
					intent.putExtra("duplicate", false);
					intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
					sendBroadcast(intent);
					String created = String.format(getResources().getString(R.string.shortcut_created),
							selectedApp.activityInfo.loadLabel(getPackageManager()).toString());
					ApkUtils.showSnackbar(listView, created, Snackbar.LENGTH_LONG);
				} else {
					String notCreated = String.format(getResources().getString(R.string.shortcut_not_created),
							selectedPackage);
					ApkUtils.showSnackbar(listView, notCreated, Snackbar.LENGTH_LONG);
				}
				break;
			}
			case R.id.detail:
				startActivity(new Intent(this, Detail.class).
						putExtra("ke", selectedPackage).putExtra("hs", false));
				break;
			case R.id.export_apk: {
				// Uses the position saved by onItemLongClick; the backup then runs the same checks
				// as the multi-select button.
				final AppDetail item = adapter.getItem(selectedPosition);
				List<AppItem> apps = new ArrayList<>();
				AppItem appItem = ApkUtils.getAppSummary(this, item.packageName);
				if (appItem != null) {
					apps.add(appItem);
				}
				startBackup(apps);
				break;
			}
			case R.id.launch: {
				String packageToRun = selectedPackage;
				if (TextUtils.isEmpty(packageToRun)) {
					return;
				}
				// Any exception from starting the launch intent falls back to the Play Store page,
				// and if that cannot open, to a web page.
				try {
					startActivity(getPackageManager().getLaunchIntentForPackage(packageToRun));
				} catch (Exception e) {
					if (!ApkUtils.openPlayStore(this, packageToRun)) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
								"http://app-portal.example")));
					}
				}
				break;
			}
			case R.id.property:
				ApkUtils.openAppDetailsSettings(this, selectedPackage);
				break;
			case R.id.share_apk: {
				try {
					// Shares the installed APK file from the package's sourceDir; a missing
					// package is printed and ignored.
					ApkUtils.shareFile(this, getPackageManager().
							getApplicationInfo(selectedPackage, 0).sourceDir, getString(R.string.item_share_apk));
				} catch (final Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case R.id.share_link:
				ApkUtils.shareAppLink(this, selectedTitle, selectedPackage);
				break;
			case R.id.sort_az:
				// Each sort choice stores its mode under "dt", which onCreate reads back; mode 2
				// also makes PackageSizeObserver re-sort when sizes arrive.
				sortMode = 0;
				ApkUtils.putPrefInt(this, "dt", sortMode);
				adapter.sort(new DisplayNameComparator(1));
				break;
			case R.id.sort_developer:
				sortMode = 1;
				ApkUtils.putPrefInt(this, "dt", sortMode);
				adapter.sort(new AppNameComparator(1));
				break;
			case R.id.sort_file_size:
				sortMode = 2;
				ApkUtils.putPrefInt(this, "dt", sortMode);
				adapter.sort(new TotalSizeComparator(-1));
				break;
			case R.id.sort_installation_date:
				sortMode = 3;
				ApkUtils.putPrefInt(this, "dt", sortMode);
				adapter.sort(new UpdateTimeComparator(-1));
				break;
			case R.id.store:
				ApkUtils.openPlayStore(this, selectedPackage);
				break;
			case R.id.uninstall: {
				ApkUtils.uninstallPackage(this, selectedPackage);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap only toggles the checked flag used by the backup and delete buttons.
		final AppDetail item = adapter.getItem(position);
		item.checked = !item.checked;
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectedPosition = position;
		final AppDetail item = adapter.getItem(position);
		selectedPackage = item.packageName;
		selectedTitle = item.label;
		Drawable icon = item.icon;
		// A missing icon is replaced on the item itself, so later redraws also use defaultIcon.
		if (item.icon == null) {
			item.icon = defaultIcon;
			icon = item.icon;
		}
		final int iconSizePx = ApkUtils.dpToPixels(this, 32.0F);
		// The drawable is drawn at its intrinsic size and then scaled to 32dp square for the menu
		// header.
		Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		icon.draw(canvas);
		bitmap = Bitmap.createScaledBitmap(bitmap, iconSizePx, iconSizePx, true);
		contextMenu.setItemContent(R.id.label, new BitmapDrawable(getResources(), bitmap), item.label);
		contextMenu.show();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Matching is a case-insensitive substring test on the trimmed query in the default
		// locale; for example " viewer" matches "Photo Viewer", and items without a label never
		// match.
		query = query.trim();
		if (query.length() > 0) {
			adapter.setNotifyOnChange(false);
			adapter.clear();
			for (final AppDetail item : appData.items) {
				if (item.label != null && item.label.toLowerCase(Locale.getDefault()).
						contains(query.toLowerCase(Locale.getDefault()))) {
					adapter.add(item);
				}
			}
		} else {
			adapter.setNotifyOnChange(false);
			adapter.clear();
			adapter.addAll(appData.items);
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		searchView.clearFocus();
		// Returning false leaves the SearchView's default submit handling in place after the
		// keyboard focus is dropped.
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 0 is the one used by requestStorageAndBackup and onRetry.
		if (requestCode == 0) {
			// Granted only when exactly one result came back and it is PERMISSION_GRANTED.
			boolean permissionGranted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (permissionGranted) {
				startBackupProgress();
			} else {
				DialogFragment dialog;
				FragmentManager fm = getFragmentManager();
				// When a rationale should be shown, the retry dialog calls onRetry to ask again;
				// otherwise the user can only grant the permission from the system settings, so
				// that dialog is shown instead.
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					dialog = new RetryPermissionDialogFragment();
					((RetryPermissionDialogFragment) dialog).setRetryListener(this);
					fm = getFragmentManager();
					dialog.show(fm, RetryPermissionDialogFragment.class.getName());
				} else {
					dialog = new SettingsPermissionDialogFragment();
					fm = getFragmentManager();
					dialog.show(fm, Manager.class.getName());
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onRetry() {
		// requestPermissions exists only from Marshmallow on, so older versions do nothing here.
		if (ApkUtils.isAtLeastMarshmallow()) {
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		}
	}

	@Override
	protected void onResume() {
		((TextView) findViewById(R.id.rom_usage)).setText(new ExternalStorageInfo(this).getFreeSpaceMessage());
		SdCardStorageInfo storageInfo = new SdCardStorageInfo(this);
		if (storageInfo.isStorageUnavailable()) {
			((TextView) findViewById(R.id.sdcard_usage)).setText(R.string.not_found);
		} else {
			((TextView) findViewById(R.id.sdcard_usage)).setText(storageInfo.getFreeSpaceMessage());
		}

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an open search view; only a collapsed one lets the activity close.
		if (!searchView.isIconified()) {
			searchView.onActionViewCollapsed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Counts checked rows among the positions currently shown by the list.
	 */
	private int countSelected() {
		int count = 0;
		AppDetail app;
		for (int i = 0; i < listView.getCount(); i++) {
			app = adapter.getItem(i);
			if (app.checked) {
				count++;
			}
		}
		return count;
	}

	private void requestStorageAndBackup() {
		boolean permissionGranted;
		// Before Marshmallow the write permission is granted at install time, so the progress
		// screen starts at once.
		if (ApkUtils.isAtLeastMarshmallow()) {
			permissionGranted = checkSelfPermission(Manifest.permission.
					WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			if (!permissionGranted) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
			} else {
				startBackupProgress();
			}
		} else {
			startBackupProgress();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared item list and map, then unregisters the receiver that onCreate
		// registered.
		appData.items.clear();
		appData.itemsByPackage.clear();
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly, so a message handled after the activity is gone finds null and is
	 * dropped.
	 */
	static class ManagerHandler extends Handler {
		private final WeakReference<Manager> managerRef;

		public ManagerHandler(Manager manager) {
			managerRef = new WeakReference<>(manager);
		}

		@Override
		public void handleMessage(final Message msg) {
			Manager manager = managerRef.get();
			if (manager != null) {
				switch (msg.what) {
					// What 0 copies every loaded item into the adapter with one final
					// notification.
					case 0:
						manager.adapter.setNotifyOnChange(false);
						manager.adapter.clear();
						for (final AppDetail item : manager.appData.items) {
							manager.adapter.add(item);
						}
						manager.adapter.notifyDataSetChanged();
						break;
					// Whats 2 and 3 rebuild the adapter only when arg1 is 1; otherwise they just
					// redraw, for example after sizes change in place.
					case 2:
					case 3:
						// arg1 == 1 means the list content has to be reloaded
						if (msg.arg1 == 1) {
							manager.adapter.setNotifyOnChange(false);
							manager.adapter.clear();
							for (final AppDetail item : manager.appData.items) {
								manager.adapter.add(item);
							}
						}
						manager.adapter.notifyDataSetChanged();
						break;
					// What 4 redraws rows without changing their set.
					case 4:
						manager.adapter.notifyDataSetChanged();
						break;
				}
			}
		}
	}

	/**
	 * Each call starts a new loader thread; overlapping calls can run more than one loader at
	 * once.
	 */
	synchronized void reloadApps() {
		new Thread(new PackageLoadRunnable(this)).start();
	}

	@Override
	public void onOptionChanged(int groupId, int optionId) {
		switch (groupId) {
			case 1:
				switch (optionId) {
					// Group 1 holds the one-shot actions in the more-menu; group 2 holds the
					// filter choices.
					case R.id.backup_option:
						startActivity(new Intent(this, BackupOptions.class));
						break;
					case R.id.app_ops:
						// Nougat and later use the advanced-apps screen; older versions try
						// settings activities by explicit class name, and a missing activity
						// throws an exception that is silently ignored.
						if (ApkUtils.isAtLeastOreo() || ApkUtils.isAtLeastNougat()) {
							InstallerUtils.openAdvancedAppsSettings(this);
						} else {
							Intent intent;
							if (ApkUtils.isAtLeastMarshmallow()) {
								try {
									intent = new Intent();
									intent.setClassName("com.android.settings",
											"com.android.settings.Settings$AllApplicationsActivity");
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								} catch (final Exception e) {
								}
							} else if ((ApkUtils.isAtLeastLollipop() && Build.MANUFACTURER.
									toUpperCase(java.util.Locale.US).equals("SAMSUNG")) ||
									Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
								InstallerUtils.openAppOpsSettings(this);
							} else {
								try {
									intent = new Intent(Intent.ACTION_MAIN);
									intent.addCategory(Intent.CATEGORY_LAUNCHER);
									intent.setComponent(new ComponentName("com.android.settings",
											"com.android.settings.Settings$AppOpsSummaryActivity"));
									startActivity(intent);
								} catch (final Exception e) {
								}
							}
						}
						break;
				}
				break;
			case 2:
				switch (optionId) {
					case R.id.choice_overall:
						filterMode = 0;
						break;
					case R.id.choice_pre_installed:
						filterMode = 1;
						break;
					case R.id.choice_user_installed:
						filterMode = 2;
						break;
					default:
						// Any other option in group 2 selects the wearable filter.
						filterMode = 3;
						break;
				}
				// Every filter choice reloads the whole list, even when the mode has not changed.
				reloadApps();
				break;
		}
	}

	/**
	 * Receives one callback per package queried through the hidden size API.
	 */
	final class PackageSizeObserver extends IPackageStatsObserver.Stub {
		private boolean reloadOnComplete = true;

		PackageSizeObserver(boolean reload, PackageLoadRunnable packageRunnable) {
			reloadOnComplete = reload;
		}

		final void requestPackageSize(final String packageName, final PackageManager pm) {
			// With no method found by the static lookup, no callback ever arrives for this
			// package.
			if (getPackageSizeInfoMethod != null) {
				try {
					getPackageSizeInfoMethod.invoke(pm, packageName, this);
				} catch (final Exception e) {
					// do nothing
				}
			}
		}

		@Override
		public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
			// Packages no longer in itemsByPackage are skipped, but the re-sort below still runs.
			AppDetail item = appData.itemsByPackage.get(stats.packageName);
			if (item != null) {
				// The shown size is the sum of all eight stats fields; for example code 4,000,000,
				// data 1,000,000 and cache 500,000 bytes with no external parts give 5,500,000
				// bytes, formatted for the current locale.
				item.sizeText = Formatter.formatFileSize(Manager.this, stats.codeSize + stats.
						dataSize + stats.cacheSize + stats.externalCacheSize + stats.externalCodeSize
						+ stats.externalDataSize + stats.externalMediaSize +
						stats.externalObbSize);
				item.codeSize = stats.codeSize + stats.externalCodeSize;
				item.dataSize = stats.dataSize + stats.externalDataSize;
				item.cacheSize = stats.cacheSize + stats.externalCacheSize;
				item.mediaObbSize = stats.externalMediaSize + stats.externalObbSize;
			}
			// Only when sorting by size does each arriving size re-sort appData and send what 2
			// with arg1 1, so the handler rebuilds the list.
			if (reloadOnComplete) {
				if (sortMode == 2) {
					appData.sort(sortMode, -1);
					handler.sendMessage(handler.obtainMessage(2, 1, 0));
				}
			}
		}
	}

	public class PackageMonitorReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any add, remove or change of a package reloads the whole list with the current
			// filter.
			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_PACKAGE_ADDED) ||
					action.equals(Intent.ACTION_PACKAGE_REMOVED) ||
					action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
				final Uri data = intent.getData();
				if (data != null) {
					data.getSchemeSpecificPart();
				}
				reloadApps();
			}
		}
	}
}
