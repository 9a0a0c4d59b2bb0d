/*
 * Suggests a fixed list of apps to install and leaves out any that are already installed. onResume
 * rebuilds everything on each visit. It collects the installed package names, refills the category
 * names and builds the FeaturedItem list through entry(). It then adds to the NetworkIconAdapter
 * only the items whose package is not installed. Tapping a row opens that package's store page
 * through ApkUtils.
 */
package com.bramenex.ApkInstaller;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bramenex.ApkInstaller.model.FeaturedItem;
import com.bramenex.ApkInstaller.ui.adapter.NetworkIconAdapter;

import apk.util.ApkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Featured extends Activity {
    private PackageManager packageManager;
    private ListView featuredList;
    private ArrayAdapter adapter;
	private List items=new ArrayList();
	/**
	 * Refilled on every onResume, so an app installed from its store page drops off the list when
	 * the user comes back.
	 */
	private Set installedPackages=new HashSet();
	/**
	 * Maps the category numbers passed to entry() to the names shown under each title.
	 */
	SparseArray categories=new SparseArray();

	// a tap opens the app's store page
	public AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ApkUtils.openPlayStore(Featured.this, ((FeaturedItem) adapter.getItem(position)).packageName);
		}
	};

	// one row: the title with its category under it. NetworkIconAdapter loads icons from URLs only,
	// so the local drawable (icon) is not shown.
	private FeaturedItem entry(int icon, int category, String title, String packageName) {
		// A category number with no put, for example 5, gives null, so that row has no category
		// text.
		return new FeaturedItem(packageName, title, (String) categories.get(category), null, null);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.featured);

        packageManager=getPackageManager();
        featuredList=(ListView)findViewById(R.id.lvFeatured);

        adapter=new NetworkIconAdapter(this, R.layout.featured_item);
        featuredList.setAdapter(adapter);
        featuredList.setOnItemClickListener(itemClickListener);
	}

	protected void onResume() {
		installedPackages.clear();
		// GET_UNINSTALLED_PACKAGES also returns packages removed with their data kept, so those
		// are treated as installed too and stay hidden.
		List installedList=packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		if (installedList!=null) {
			for (Object entry : installedList){
				String packageName=((ApplicationInfo)entry).packageName;
				installedPackages.add(packageName);
			}
		}

		// The keys match the category number given as the second entry() argument. SparseArray
		// keeps keys sorted, so the put order does not matter.
		categories.clear();
		categories.put(0,"Productivity");
		categories.put(1, "Tools");
		categories.put(4, "Communication");
		categories.put(2, "Shopping");
		categories.put(3, "Business");
		categories.put(21, "Racing");
		categories.put(20,"Casual");

		items.clear();
		items.add(entry(R.drawable.ic_cleaner, 0, "Cleaner", "com.bramenex.Cleaner"));
		Calendar calendar=Calendar.getInstance();
		// bb is true only once the current year and month are past a fixed point; until then the
		// two entries below are left out.
		boolean bb=calendar.get(Calendar.YEAR)>2014 || (calendar.get(Calendar.YEAR)==2014 && (calendar.get(Calendar.MONTH)+1)>3);
		if (bb){
			items.add(entry(R.drawable.ic_battery_saver, 0, "Best Battery Saver", "com.bestmobilemanager.BestBatterySaver"));
			items.add(entry(R.drawable.ic_privacy_protector,1, "Privacy Protector", "com.bestmobilemanager.PrivacyProtector"));
		}
		items.add(entry(R.drawable.ic_cb, 0, "Chrome Browser", "com.android.chrome"));
		items.add(entry(R.drawable.ic_qo, 3, "Quick Office", "com.quickoffice.android"));
		items.add(entry(R.drawable.ic_bs,2, "Barcode Scanner", "com.google.zxing.client.android"));
		items.add(entry(R.drawable.ic_ar,0, "Adobe Reader", "com.adobe.reader"));
		items.add(entry(R.drawable.ic_ccs,20, "Candy Crush Saga", "com.king.candycrushsaga"));
		items.add(entry(R.drawable.ic_pvz2,20, "Plants Vs Zombies 2", "com.ea.game.pvz2_na"));
		items.add(entry(R.drawable.ic_abg,21, "Angry Birds Go!", "com.rovio.angrybirdsgo"));

		adapter.clear();
		// With auto-notify off, all the adds go through with one notifyDataSetChanged at the end.
		// ArrayAdapter's notifyDataSetChanged turns auto-notify back on, so clear() on the next
		// resume refreshes the list at once.
		adapter.setNotifyOnChange(false);
		for (Object entry : items) {
			// If a listed package is in installedPackages, its row is skipped; with every listed
			// package installed, the list is empty.
			if (!installedPackages.contains(((FeaturedItem) entry).packageName)) {
				adapter.add(entry);
			}
		}
		adapter.notifyDataSetChanged();
		super.onResume();
	}

}
