/*
 * Lists every APK file found under external storage and lets the user install, delete, inspect or
 * look up each one, singly or by selection. onCreate builds the list, the adapter and three
 * popups, then calls loadApps. loadApps refreshes the installed-package map shared with the
 * adapter and starts a background scan that streams each found APK into the adapter. Selection
 * lives in each FileItem's selected flag, and the clicked row's index lives in selectedPosition,
 * which the context-popup actions read later. Deletion is handed to the Delete activity under
 * request code 299, and a matching result triggers a rescan.
 */
package com.bramenex.ApkInstaller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bramenex.ApkInstaller.helper.ApkInfoLoader;
import com.bramenex.ApkInstaller.model.FileItem;
import com.bramenex.ApkInstaller.ui.Manager;
import com.bramenex.ApkInstaller.ui.adapter.PackageListAdapter;
import com.bramenex.ApkInstaller.widget.FastScroller;

import apk.util.ApkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the APKs found on external storage, keeps the per-row selection on each FileItem, and
 * drives install and delete actions through three popups.
 */
public class Installer extends Activity implements View.OnClickListener{

	PackageManager packageManager;
	/**
	 * Maps installed package name to version code; refilled by loadApps and given to the adapter
	 * at construction, so both see the same map.
	 */
	HashMap<String, Integer> packageNames;
	/**
	 * Index of the last tapped or long-pressed row; install, delete_apk, google_play and detail
	 * act on this row.
	 */
	int selectedPosition = 0;
	/**
	 * True while a scan runs, so a second loadApps call does not start a parallel scan or clear
	 * the list under it.
	 */
	boolean loading;
	ListView listView;
	ProgressBar progressBar;
	PopupWindow contextPopup;
	ArrayAdapter adapter;
	TextView labelView;
	Button moreButton;
	private FastScroller fastScroller;

	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
	{
		// Finds the FileItem whose path equals the toggled button's tag and copies the checked
		// state onto it; the first match ends the search.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			for(int i=0; i<listView.getCount(); i++)
			{
				FileItem item = (FileItem) listView.getItemAtPosition(i);
				if(item.path.equals(buttonView.getTag()))
				{
					item.selected = isChecked;
					break;
				}
			}
		}
	};

	private AsyncTask loadTask;

	/**
	 * Does nothing unless storage is mounted and its root is readable, so callers need no check of
	 * their own.
	 */
	private synchronized void loadApps()
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			packageNames.clear();
			// GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their
			// data, so those count as installed here.
			List<ApplicationInfo> list = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			if (list != null) 
			{
				for (ApplicationInfo info : list)	
					packageNames.put(info.packageName, ApkUtils.getVersionCode(packageManager, info.packageName));
			}
			File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			if(!storageDir.canRead())
			{
				Toast.makeText(this, getResources().getString(R.string.sdcard_not_found), Toast.LENGTH_LONG).show();
				return;
			}
			if(!loading)
			{
				loading = true;
				moreButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				// The adapter is emptied before the task starts, because onProgressUpdate only
				// appends.
				adapter.clear();
				// walks external storage and lists each .apk that reads as a package
				loadTask = new AsyncTask<Void, FileItem, Void>() {
					final ApkInfoLoader reader = new ApkInfoLoader(Installer.this);

					// Recurses depth-first. A null from listFiles (an unreadable directory) skips
					// that directory, and the isCancelled check stops the walk at the next entry
					// once cancel is called. The suffix check is case-sensitive, so "x.APK" is
					// skipped.
					void scan(File dir) {
						File[] files = dir.listFiles();
						for (int i = 0; files != null && i < files.length && !isCancelled(); i++) {
							if (files[i].isDirectory()) {
								scan(files[i]);
							} else if (files[i].getName().endsWith(".apk")) {
								FileItem item = reader.loadAppInfo(files[i].getPath(), false);
								// loadAppInfo may return null for a file it cannot read as a
								// package; such files are not listed.
								if (item != null)
									publishProgress(item);
							}
						}
					}

					protected Void doInBackground(Void... params) {
						scan(Environment.getExternalStorageDirectory());
						return null;
					}

					// Runs on the UI thread once per publishProgress, so rows show up while the
					// scan is still going.
					protected void onProgressUpdate(FileItem... items) {
						adapter.add(items[0]);
					}

					protected void onPostExecute(Void result) {
						onCancelled();
					}

					// ends the loading state, whether the scan finished or was cancelled
					protected void onCancelled() {
						loading = false;
						progressBar.setVisibility(View.GONE);
						moreButton.setVisibility(View.VISIBLE);
					}
				};
				loadTask.execute();
			}
		}
	}

	/**
	 * Walks every row of the list rather than keeping a running count, so the result always
	 * matches the current flags.
	 */
	private int countSelected()
	{
		int count = 0;
		for(int i=0; i<listView.getCount(); i++)
		{
			FileItem item = (FileItem) listView.getItemAtPosition(i);
			if(item.selected) 
				++count;
		}
		return count;
	}

	// Matches text against a pattern where '*' stands for any run of characters and '?' for one character
	static boolean matchWildcard(String pattern, String text)
	{

		int textLength = text.length();
		int patternLength = pattern.length();
		int t=0;
		for (int i=0; i<patternLength; i++)
		{
			char p = pattern.charAt(i);

			if (p == '*')
			{
				while (t < textLength)
				{
					if (matchWildcard(pattern.substring(i + 1), text.substring(t)))
						return true;
					else
						++t;
				}
			}
			else if (p == '?')
			{
				++t;
				// '?' must consume a real character; it fails once the cursor passes the end of
				// the text.
				if (t > textLength)
					return false;
			}
			else
			{
				if ((t >= textLength) || (p != text.charAt(t)))
					return false;
				else
					++t;
			}
		}
		// The whole text must be consumed, so "ab" does not match "abc".
		return t == textLength;
	}
	
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener()
	{
	    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	    {
	        selectedPosition = position;
			FileItem item = (FileItem) parent.getItemAtPosition(position);
			labelView.setText(item.label);
			int width = listView.getWidth();
			contextPopup.showAtLocation(listView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			// Stretches the popup to the list's width; -1 leaves its height unchanged.
			contextPopup.update(0, 0, width, -1);
			return true;
	    }
	};
	
	/**
	 * Sends one install request per selected row, in list order.
	 */
	private void installSelected()
	{
		for(int i=0; i<listView.getCount(); i++)
		{
			FileItem item = (FileItem) listView.getItemAtPosition(i);
			if(item.selected)
				ApkUtils.installApk(this, item.path);
		}
	}

	private PopupWindow toolsPopup;
	private Button actionButton;
	private PopupWindow morePopup;
	
	/**
	 * Null checks let this run even if onCreate did not finish building the popups.
	 */
	private void dismissPopups()
	{
		if(contextPopup != null && contextPopup.isShowing())
			contextPopup.dismiss();
		if(toolsPopup != null && toolsPopup.isShowing())
			toolsPopup.dismiss();
		if(morePopup != null && morePopup.isShowing())
			morePopup.dismiss();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// 299 matches the request code used when starting Delete; only a RESULT_FIRST_USER result
    	// rebuilds the list from storage.
    	if(requestCode == 299 && resultCode == RESULT_FIRST_USER)
    	{
    		loadTask.cancel(true);
    		loadApps();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.select_all:
			dismissPopups();
			for(int i=0; i<adapter.getCount(); i++)
			{
				FileItem item = (FileItem) adapter.getItem(i);
				item.selected = true;
			}
			// Items are changed in place, so the adapter must be told to redraw the checkboxes.
			adapter.notifyDataSetChanged();
			break;
		case R.id.deselect_all:
			dismissPopups();
			for(int i=0; i<adapter.getCount(); i++)
			{
				FileItem item = (FileItem) adapter.getItem(i);
				item.selected = false;
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.delete_selected:
			dismissPopups();
			// The Delete activity is started only with a non-empty list; otherwise a toast
			// explains that nothing is selected.
			if(countSelected() > 0)
			{
				ArrayList<String> delete = new ArrayList<String>();
				for(int i=0; i<listView.getCount(); i++)
				{
					FileItem item = (FileItem) listView.getItemAtPosition(i);
					if(item.selected)
						delete.add(item.path);
				}							
				Intent intent = new Intent();
				intent.setClass(Installer.this, Delete.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("pending_delete", delete);
				startActivityForResult(intent, 299);
			}
			else
				Toast.makeText(this, getResources().getString(R.string.not_selected_delete), Toast.LENGTH_LONG).show();
			break;
		case R.id.cleaner:
			dismissPopups();
			ApkUtils.launchApp(this, "com.bramenex.Cleaner");
			break;
		case R.id.install:
			dismissPopups();
			// Uses the row saved by the click listeners, not a current selection.
			ApkUtils.installApk(Installer.this, ((FileItem) listView.getItemAtPosition(selectedPosition)).path);
			break;
		case R.id.delete_apk:
			dismissPopups();
			
			FileItem item = (FileItem) listView.getItemAtPosition(selectedPosition);
			ArrayList<String> delete = new ArrayList<String>();
			delete.add(item.path);							
			Intent intent = new Intent();
			intent.setClass(Installer.this, Delete.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putStringArrayListExtra("pending_delete", delete);
			startActivityForResult(intent, 299);
			break;
		case R.id.google_play:
			dismissPopups();
			FileItem appItem = (FileItem) listView.getItemAtPosition(selectedPosition);
			ApkUtils.openPlayStore(this, appItem.packageName);
			break;
		case R.id.detail:
			dismissPopups();
			startActivity(new Intent(this, Detail.class).putExtra("hs", true).putExtra("ke", ((FileItem) listView.getItemAtPosition(selectedPosition)).path));
			break;
		case R.id.btnAction:
			dismissPopups();
			// The dropdown offsets are 25dp and 20dp converted to pixels; at a density of 2.0 that
			// gives 50 and 40 pixels.
			toolsPopup.showAsDropDown(actionButton, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
			break;
		case R.id.btnInstall:
			if(countSelected() > 0)
				installSelected();
			else
				Toast.makeText(this, getResources().getString(R.string.not_selected_install), Toast.LENGTH_LONG).show();
			break;
		case R.id.manage_apps:
			dismissPopups();
			// Stops the scan before leaving, so it does not keep walking storage for a list that
			// is no longer shown.
			if(loadTask != null)
				loadTask.cancel(true);
			startActivity(new Intent(this, Manager.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			break;
		case R.id.battery_saver:
			dismissPopups();
			Calendar calendar = Calendar.getInstance();
			int yr = calendar.get(Calendar.YEAR);
		    int mt = calendar.get(Calendar.MONTH);
		    // Launches the external app only from a fixed month onward; before that a coming-soon
		    // toast is shown.
		    boolean okay = (yr > 2014 || (yr == 2014 && (mt + 1) > 3)) ? true : false;
		    
		    if(!okay)
		    {
		    	Toast.makeText(this, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
		    }
		    else 
		    	ApkUtils.launchApp(this, "com.bestmobilemanager.BestBatterySaver");
			break;
		case R.id.btnMore:
			dismissPopups();
			morePopup.showAsDropDown(moreButton);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.installer);
		packageManager = getPackageManager();
		// Must exist before the adapter is built, because the same map is passed into
		// PackageListAdapter.
		packageNames = new HashMap<String, Integer>();

		Button btnInstall = (Button) findViewById(R.id.btnInstall);
		btnInstall.setOnClickListener(this);

		actionButton = (Button) findViewById(R.id.btnAction);
		actionButton.setOnClickListener(this);
		
		moreButton = (Button) findViewById(R.id.btnMore);
		moreButton.setOnClickListener(this);
		
		View menuContext = getLayoutInflater().inflate(R.layout.install_menu, null);
		labelView = (TextView) menuContext.findViewById(R.id.label);
		Button install = (Button) menuContext.findViewById(R.id.install);
		install.setOnClickListener(this);
		Button delete = (Button) menuContext.findViewById(R.id.delete_apk);
		delete.setOnClickListener(this);
		Button googlePlay = (Button) menuContext.findViewById(R.id.google_play);
		googlePlay.setOnClickListener(this);
		Button showDetail = (Button) menuContext.findViewById(R.id.detail);
		showDetail.setOnClickListener(this);
		menuContext.setFocusableInTouchMode(true);
		// The focusable flag lets the popup take key input. The background drawable together with
		// setOutsideTouchable lets a touch outside the popup close it.
		contextPopup = new PopupWindow(menuContext, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		contextPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.context_bg));
		contextPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		contextPopup.setTouchable(true);
		contextPopup.setOutsideTouchable(true);
		contextPopup.update();
				
		View menuActions = getLayoutInflater().inflate(R.layout.action_install_menu, null);
		Button selectAll = (Button) menuActions.findViewById(R.id.select_all);
		selectAll.setOnClickListener(this);
		Button deselectAll = (Button) menuActions.findViewById(R.id.deselect_all);
		deselectAll.setOnClickListener(this);
		Button deleteSelected = (Button) menuActions.findViewById(R.id.delete_selected);
		deleteSelected.setOnClickListener(this);
		menuActions.setFocusableInTouchMode(true);
		toolsPopup = new PopupWindow(menuActions, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		toolsPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.tool_bg));
		toolsPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		toolsPopup.setTouchable(true);
		toolsPopup.setOutsideTouchable(true);
		toolsPopup.update();
		
		View menuMore = getLayoutInflater().inflate(R.layout.more_menu, null);
		Button manager = (Button) menuMore.findViewById(R.id.manage_apps);
		manager.setOnClickListener(this);
		Button cleaner = (Button) menuMore.findViewById(R.id.cleaner);
		cleaner.setOnClickListener(this);
		Button battery = (Button) menuMore.findViewById(R.id.battery_saver);
		battery.setOnClickListener(this);
		menuMore.setFocusableInTouchMode(true);
		morePopup = new PopupWindow(menuMore, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		morePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bg));
		morePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		morePopup.setTouchable(true);
		morePopup.setOutsideTouchable(true);
		morePopup.update();
		
		progressBar = (ProgressBar) findViewById(R.id.pbBarLoading);
		listView = (ListView) findViewById(R.id.lvInstaller);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(longClickListener);
		
		fastScroller = (FastScroller) findViewById(R.id.fastscroll);
		fastScroller.setFastScrollEnabled(true);

		// The adapter must be attached before loadApps runs, since loadApps clears it and the task
		// appends to it.
		adapter = new PackageListAdapter(this, R.layout.installer_item, packageNames);
		listView.setAdapter(adapter);

		// The unknown-sources setting is the user's to change, so it is left as it is.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			loadApps();
		}
		else
		{
			// Without mounted storage there is nothing to scan, so the activity hands off to
			// Featured and closes itself.
			Toast.makeText(this, getResources().getString(R.string.sdcard_not_mounted), Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, Featured.class));
			finish();
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		// Same behaviour as a long press: it records the row and opens the context popup for it.
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			selectedPosition = position;
			FileItem item = (FileItem) parent.getItemAtPosition(position);
			labelView.setText(item.label);
			int width = listView.getWidth();
			contextPopup.showAtLocation(listView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			contextPopup.update(0, 0, width, -1);
		}
	};

	@Override
	protected void onDestroy() {
		// Closes any open popup before teardown so no popup window outlives the activity.
		dismissPopups();
		super.onDestroy();
	}
	
	protected void onPause()
	{
		// A paused activity stops scanning; onResume sees the cancelled task and asks loadApps to
		// start again.
		if(loadTask != null)
			loadTask.cancel(true);
		super.onPause();
	}

	protected void onResume()
	{
		// A scan that onPause cancelled starts again, so the list is complete on return.
		if(loadTask != null && loadTask.isCancelled())
			loadApps();
		super.onResume();
	}
}
