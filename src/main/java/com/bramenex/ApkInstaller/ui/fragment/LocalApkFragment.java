/*
 * Lists FileItem rows, some of which may be directories, and lets the user select, sort, install,
 * share and delete them in one of two browse modes. reload is the single entry point for loading.
 * It cancels any running scan, tells listener the current browseMode, and starts either
 * ApkScanTask (mode 0, no breadcrumbs) or DirectoryScanTask on currentPath (mode 1, breadcrumbs
 * rebuilt from the path). Both tasks receive this fragment, and adapter, items, progressBar and
 * the empty-view texts are public fields. onCreate sets up the paths, handler and menus, and
 * onCreateView binds the views, before onActivityCreated triggers the first reload. Deletions go
 * out to the Delete activity and come back through onActivityResult under request code 5020.
 */
package com.bramenex.ApkInstaller.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramenex.ApkInstaller.App;
import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.helper.AppComparators.AppNameComparator;
import com.bramenex.ApkInstaller.helper.AppComparators.DisplayNameComparator;
import com.bramenex.ApkInstaller.helper.AppComparators.UpdateTimeComparator;
import com.bramenex.ApkInstaller.helper.AppComparators.FlagThenSizeDescendingComparator;
import com.bramenex.ApkInstaller.helper.AppComparators.FlagThenLabelComparator;
import com.bramenex.ApkInstaller.helper.AppComparators.FlagThenNameComparator;
import com.bramenex.ApkInstaller.helper.AppComparators.FlagThenTimeComparator;
import com.bramenex.ApkInstaller.helper.AppComparators.SizeComparator;
import com.bramenex.ApkInstaller.model.FileItem;
import com.bramenex.ApkInstaller.task.ApkScanTask;
import com.bramenex.ApkInstaller.task.DirectoryScanTask;
import com.bramenex.ApkInstaller.ui.Delete;
import com.bramenex.ApkInstaller.ui.Detail;
import com.bramenex.ApkInstaller.ui.adapter.PackageListAdapter;
import com.bramenex.ApkInstaller.widget.FastScroller;
import com.bramenex.ApkInstaller.widget.NavigationView;
import com.bramenex.ApkInstaller.widget.PopupMenuDialog;

import apk.util.ApkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalApkFragment extends BaseFragment implements View.OnClickListener, PopupMenuDialog.PopupMenuListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public PackageManager packageManager;
	/**
	 * The same map instance is handed to PackageListAdapter in onCreateView, so entries added here
	 * are visible to the adapter and the other way round.
	 */
	public HashMap<String, Integer> indexByName;
	FastScroller fastScroller;
	NavigationView navigationView;
	LinearLayout navigationLayout;
	LinearLayout.LayoutParams itemLayoutParams;
	ListView listView;
	public ProgressBar progressBar;
	public TextView emptyTitle, emptyButton;
	PopupMenuDialog moreMenu, sortMenu, contextMenu;
	/**
	 * Holds 0 or 1. It is read from preference "qt" in onCreate and flipped and saved by
	 * onMoreMenuClick. It picks the scan task in reload and the comparator family in sortItems.
	 */
	int browseMode;
	/**
	 * Both start at the external storage directory, and rootPath is never reassigned. reload cuts
	 * currentPath with substring(rootPath.length()), so currentPath must always begin with
	 * rootPath.
	 */
	String rootPath, currentPath;
	/**
	 * Values 0 to 3 match the four sort-menu ids; sortItems leaves the order unchanged for any
	 * other value.
	 */
	public int sortOrder = 0;
	/**
	 * Row index of the last long-press; the context-menu actions in onMenuItemClick act on this
	 * row.
	 */
	int selectedPosition = 0;
	/**
	 * At most one scan of each kind is tracked, and both reload and onPause cancel both.
	 */
	ApkScanTask rootLoadTask;
	DirectoryScanTask dirLoadTask;
	public ArrayAdapter<FileItem> adapter;
	public List<FileItem> items = new ArrayList<>();
	public boolean isLoaded;
	/**
	 * True while a storage-permission request is pending or was refused with a rationale; while it
	 * is true, the empty-view button asks for the permission again.
	 */
	boolean awaitingPermission;
	Handler handler;

	/**
	 * The last crumb's tag is the full path of the directory on screen, so its parent is one level
	 * up. With only the root crumb it returns false and changes nothing. Example: crumbs root and
	 * Download give tag ".../0/Download", whose parent is the root itself.
	 */
	private boolean navigateUp() {
		int crumbCount = navigationLayout.getChildCount();
		if (crumbCount > 1) {
			String path = (String) navigationLayout.getChildAt(crumbCount - 1).getTag();
			currentPath = new File(path).getParent();
			reload();
			return true;
		}
		return false;
	}

	private void reload() {
		// Cancelling both tasks first leaves only the scan started below running, whichever mode
		// the previous scan belonged to.
		if (rootLoadTask != null) {
			rootLoadTask.cancel(true);
		}
		if (dirLoadTask != null) {
			dirLoadTask.cancel(true);
		}
		// The listener hears the mode on every reload, even when the mode did not change.
		listener.onBrowseModeChanged(browseMode);
		switch (browseMode) {
		case 0:
			navigationView.setVisibility(View.GONE);
			rootLoadTask = new ApkScanTask(this);
			rootLoadTask.execute();
			break;
		case 1:
			navigationView.setVisibility(View.VISIBLE);
			navigationLayout.removeAllViews();
			// one breadcrumb entry per path segment below the storage root
			final String[] segments = currentPath.substring(rootPath.length()).split(File.separator);
			StringBuffer sb = new StringBuffer();
			// segments[0] is always empty: either currentPath equals rootPath ("" splits to [""]) or the
			// remainder starts with the separator. Example: root "/storage/emulated/0", current
			// ".../0/Download/apks" gives ["", "Download", "apks"]: three crumbs.
			for (int ii = 0; ii < segments.length; ii++) {
				int padding = ApkUtils.dpToPixels(context, 10.0F);
				TextView tv = new TextView(context);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.navigation_separator, 0);
				tv.setTextColor(getResources().getColorStateList(R.color.navigation_text_selector));
				tv.setClickable(true);
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundResource(R.drawable.navigation_selector);
				tv.setPadding(padding, 0, 0, 0);
				tv.setOnClickListener(navigationClickListener);
				String crumbPath;
				// The first crumb is always the root label pointing at rootPath. Later crumbs
				// extend sb, so each tag is a full path: "/Download", then "/Download/apks",
				// appended to rootPath.
				if (ii == 0) {
					tv.setText(R.string.root);
					crumbPath = rootPath;
				} else {
					sb.append(File.separator);
					sb.append(segments[ii]);
					tv.setText(segments[ii]);
					crumbPath = rootPath + sb.toString();
				}
				// navigationClickListener and navigateUp read this tag back as the crumb's
				// directory.
				tv.setTag(crumbPath);
				navigationLayout.addView(tv, itemLayoutParams);
			}
			// The scroll is posted to run 200 ms later instead of at once, after the new crumbs
			// have been added.
			handler.postDelayed(new ScrollRunnable(this), 200);
			dirLoadTask = new DirectoryScanTask(this, currentPath);
			dirLoadTask.execute();
			break;
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		// The button does one of three things. It asks for storage permission again when a request
		// is pending, but only on Marshmallow and later. In mode 0 it asks the listener for
		// position 1. In mode 1 it goes up one directory.
		case R.id.empty_button:
			if (awaitingPermission) {
				if (ApkUtils.isAtLeastMarshmallow()) {
					requestStoragePermission();
				}
			} else {
				if (browseMode == 0) {
					listener.onPositionSelected(1);
				} else {
					navigateUp();
				}
			}
			break;
		case R.id.sort:
			sortMenu.show();
			break;
		case R.id.delete_selected:
			// Paths of the selected rows go to the Delete activity. Rows are removed only when
			// that activity reports back in onActivityResult, not here.
			if (countSelected() > 0) {
				ArrayList<String> pending = new ArrayList<>();
				for (int ii = 0; ii < listView.getCount(); ii++) {
					FileItem item = (FileItem) listView.getItemAtPosition(ii);
					if (!item.selected) {
						continue;
					}
					pending.add(item.path);
				}
				Intent intent = new Intent();
				intent.setClass(context, Delete.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("pending", pending);
				startActivityForResult(intent, 5020);
			} else {
				ApkUtils.showSnackbar(listView, getString(R.string.not_selected_delete), Snackbar.LENGTH_LONG);
			}
			break;
		case R.id.install_selected:
			// Each selected file is handed to installApk in list order, one call per file.
			if (countSelected() > 0) {
				for (int ii = 0; ii < listView.getCount(); ii++) {
					FileItem item = (FileItem) listView.getItemAtPosition(ii);
					if (!item.selected) {
						continue;
					}
					ApkUtils.installApk(context, item.path);
				}
			} else {
				ApkUtils.showSnackbar(listView, getString(R.string.not_selected_install), Snackbar.LENGTH_LONG);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileItem item = adapter.getItem(position);
		// A directory is entered by moving currentPath and reloading. A file only toggles its
		// selected flag and redraws.
		if (item.directory) {
			currentPath = item.path;
			reload();
		} else {
			boolean checked = item.selected;
			adapter.getItem(position).selected = !checked;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMenuItemClick(int id) {
		// Only the context-menu actions use it; the select and sort ids come from menus that can
		// be opened while the list is shorter than selectedPosition, so it is fetched only in range.
		FileItem item = selectedPosition < adapter.getCount() ? adapter.getItem(selectedPosition) : null;
		switch (id) {
		case R.id.deselect_all:
			// Selection lives on each FileItem, so the loop changes no adapter structure and one
			// notifyDataSetChanged afterwards redraws every row. ArrayAdapter's
			// notifyDataSetChanged also switches notify-on-change back on.
			adapter.setNotifyOnChange(false);
			for (int ii = 0; ii < adapter.getCount(); ii++) {
				adapter.getItem(ii).selected = false;
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.select_all:
			adapter.setNotifyOnChange(false);
			for (int ii = 0; ii < adapter.getCount(); ii++) {
				adapter.getItem(ii).selected = true;
			}
			adapter.notifyDataSetChanged();
			break;
		// Each sort id stores its order code and re-sorts the current rows at once: sort_az 0,
		// sort_developer 1, sort_file_size 2, sort_modified_date 3.
		case R.id.sort_az:
			sortOrder = 0;
			sortItems();
			break;
		case R.id.sort_file_size:
			sortOrder = 2;
			sortItems();
			break;
		case R.id.sort_modified_date:
			sortOrder = 3;
			sortItems();
			break;
		// From here on, the actions come from the context menu and use the row remembered at the
		// last long-press.
		case R.id.detail:
			Intent detailIntent = new Intent(context, Detail.class).putExtra("hs", true).putExtra("ke", item.path);
			startActivity(detailIntent);
			break;
		case R.id.install:
			ApkUtils.installApk(context, item.path);
			break;
		case R.id.share_apk:
			ApkUtils.shareFile(context, item.path, item.label);
			break;
		// A single-file delete reuses the Delete activity and request code 5020, so
		// onActivityResult prunes the list the same way as after a multi-select delete.
		case R.id.delete_apk:
			ArrayList<String> pending = new ArrayList<String>();
			pending.add(item.path);
			Intent deleteIntent = new Intent();
			deleteIntent.setClass(context, Delete.class);
			deleteIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			deleteIntent.putStringArrayListExtra("pending", pending);
			startActivityForResult(deleteIntent, 5020);
			break;
		case R.id.store:
			ApkUtils.openPlayStore(context, item.packageName);
			break;
		case R.id.share_link:
			ApkUtils.shareAppLink(context, item.label, item.packageName);
			break;
		case R.id.sort_developer:
			sortOrder = 1;
			sortItems();
			break;
		}
	}

	public void onMoreMenuClick(int id) {
		switch (id) {
		case android.R.id.button2:
			// button2 flips between the two modes and saves the choice under "qt", so onCreate
			// restores it next time, then reloads in the new mode. button1 opens the more menu.
			browseMode = (browseMode == 0) ? 1 : 0;
			ApkUtils.putPrefInt(context, "qt", browseMode);
			reload();
			break;
		case android.R.id.button1:
			moreMenu.show();
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs here, after onCreateView has bound the views that reload touches.
		reload();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		switch (requestCode) {
		case 5020:
			// Delete answers with result code 1 and the removed paths under "ar". Any other result
			// leaves the list as it is.
			if (resultCode == 1) {
				List<String> removedPaths = intent.getStringArrayListExtra("ar");
				if (removedPaths != null) {
					adapter.setNotifyOnChange(false);
					// Counting down, so a removal never shifts a row that is still to be checked.
					for (int ii = adapter.getCount() - 1; ii >= 0; ii--) {
						if (removedPaths.contains(adapter.getItem(ii).path)) {
							adapter.remove(adapter.getItem(ii));
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
		// Every request code, handled or not, is also passed to the base class.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		packageManager = context.getPackageManager();
		indexByName = new HashMap<String, Integer>();
		browseMode = ApkUtils.getPrefInt(context, "qt", 0);
		handler = new Handler();
		currentPath = rootPath = Environment.getExternalStorageDirectory().getPath();
		itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// All three menus report to the same onMenuItemClick switch, so their item ids must not
		// overlap.
		sortMenu = new PopupMenuDialog(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, android.R.style.Animation_Dialog, R.layout.installer_menu_sort, R.array.menu_install_sort_ids, 50, 10);
		sortMenu.setListener(this);
		moreMenu = new PopupMenuDialog(context, Gravity.RIGHT | Gravity.TOP, R.style.PopupRightAnimation, R.layout.installer_menu_more, R.array.menu_install_more_ids, 10, 10);
		moreMenu.setListener(this);
		contextMenu = new PopupMenuDialog(context, Gravity.CENTER, android.R.style.Animation_Dialog, R.layout.installer_menu_context, R.array.menu_install_ids, 0, 0);
		contextMenu.setListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pager_local, container, false);
		View selectAction = rootView.findViewById(R.id.delete_selected);
		selectAction.setOnClickListener(this);
		selectAction = rootView.findViewById(R.id.install_selected);
		selectAction.setOnClickListener(this);
		rootView.findViewById(R.id.sort).setOnClickListener(this);
		navigationView = (NavigationView) rootView.findViewById(R.id.navigation_container);
		navigationLayout = (LinearLayout) navigationView.findViewById(R.id.navigation);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		fastScroller = (FastScroller) rootView.findViewById(R.id.fast_scroller);
		fastScroller.setFastScrollEnabled(true);
		View emptyView = rootView.findViewById(android.R.id.empty);
		emptyButton = (TextView) emptyView.findViewById(R.id.empty_button);
		emptyButton.setOnClickListener(this);
		emptyTitle = (TextView) emptyView.findViewById(android.R.id.title);
		// ListView shows this view whenever the adapter is empty, and the permission flow rewrites
		// its title and button text.
		listView.setEmptyView(emptyView);
		adapter = new PackageListAdapter(context, R.layout.installer_item, indexByName);
		listView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onDestroy() {
		items.clear();
		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Directories get no context menu, yet the press is still consumed by returning true.
		selectedPosition = position;
		FileItem item = adapter.getItem(position);
		if (!item.directory) {
			// A cached icon is scaled to a 32 dp square for the menu header; without one, the
			// header shows only the label.
			BitmapDrawable cachedIcon = App.getCachedBitmap(item.path);
			if (cachedIcon != null) {
				Bitmap bitmap = cachedIcon.getBitmap();
				int size = ApkUtils.dpToPixels(context, 32.0F);
				Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
				BitmapDrawable scaledIcon = new BitmapDrawable(getResources(), newBitmap);
				contextMenu.setItemContent(R.id.label, scaledIcon, item.label);
			} else {
				contextMenu.setItemContent(R.id.label, null, item.label);
			}
			contextMenu.show();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any scan in progress while the fragment is paused.
		if (rootLoadTask != null) {
			rootLoadTask.cancel(true);
		}
		if (dirLoadTask != null) {
			dirLoadTask.cancel(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 0:
			// Code 0 is the request sent from requestStoragePermission. A grant must come back as
			// exactly one granted result before the list reloads.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				awaitingPermission = false;
				reload();
			} else {
				// When the system would still show a rationale, the empty view offers another
				// request. Otherwise a dialog points the user to the app's settings.
				if (getActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					awaitingPermission = true;
					emptyButton.setText(R.string.request_permission);
					emptyTitle.setText(R.string.write_external_storage_denied_access);
				} else {
					SettingsPermissionDialogFragment dialog = new SettingsPermissionDialogFragment();
					dialog.show(getFragmentManager(), LocalApkFragment.class.getName());
				}

			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void requestStoragePermission() {
		// checkSelfPermission on Activity needs Marshmallow or later, so callers guard with
		// isAtLeastMarshmallow. If the permission is already granted, it reloads straight away.
		if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			awaitingPermission = true;
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
		} else {
			awaitingPermission = false;
			reload();
		}
	}

	/**
	 * Counts rows whose selected flag is set. The bulk actions use the count only to choose
	 * between acting and showing a snackbar.
	 */
	private int countSelected() {
		int count = 0;
		for (int ii = 0; ii < listView.getCount(); ii++) {
			if (((FileItem) listView.getItemAtPosition(ii)).selected) {
				count++;
			}
		}
		return count;
	}

	public boolean canUseStorage() {
		// Before Marshmallow there is no runtime permission check, so storage counts as usable.
		return !ApkUtils.isAtLeastMarshmallow() || getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	View.OnClickListener navigationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String path = (String) v.getTag();
			// A crumb whose directory cannot be read is ignored, and the view stays where it is.
			if (new File(path).canRead()) {
				currentPath = path;
				reload();
			}
		}
	};

	public boolean goUpIfPossible() {
		// In mode 0, or at the root, it returns false so the caller can fall back to its own
		// handling.
		if (browseMode != 0) {
			if (navigateUp()) {
				return true;
			}
		}
		return false;
	}

	public void onPermissionRetry() {
		// Below Marshmallow it only clears the flag and does not reload.
		if (ApkUtils.isAtLeastMarshmallow()) {
			requestStoragePermission();
		} else {
			awaitingPermission = false;
		}
	}

	public void sortItems() {
		// Mode 0 sorts with comparators built with argument 1, and mode 1 uses the FlagThen
		// family. adapter.sort reorders the rows in place.
		switch (sortOrder) {
		case 0:
			if (browseMode == 0) {
				adapter.sort(new DisplayNameComparator(1));
			} else {
				adapter.sort(new FlagThenNameComparator());
			}
			break;
		case 1:
			if (browseMode == 0) {
				adapter.sort(new AppNameComparator(1));
			} else {
				adapter.sort(new FlagThenLabelComparator());
			}
			break;
		case 2:
			if (browseMode == 0) {
				adapter.sort(new SizeComparator(1));
			} else {
				adapter.sort(new FlagThenSizeDescendingComparator());
			}
			break;
		case 3:
			if (browseMode == 0) {
				adapter.sort(new UpdateTimeComparator(1));
			} else {
				adapter.sort(new FlagThenTimeComparator());
			}
			break;
		default:
			break;
		}
	}
}
