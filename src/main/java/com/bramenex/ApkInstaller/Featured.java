package com.bramenex.ApkInstaller;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bramenex.ApkInstaller.model.AppEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists suggested apps that are not installed. The list is rebuilt on every resume, so apps
 * installed meanwhile drop out.
 */
public class Featured extends Activity {
    private PackageManager packageManager;
    private ListView featuredList;
    private ArrayAdapter adapter;
	private List items=new ArrayList();
	private Set installedPackages=new HashSet();
	SparseArray categories=new SparseArray();

	public View.OnClickListener itemClickListener=new FeaturedClickListener(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.featured);

        packageManager=getPackageManager();
        featuredList=(ListView)findViewById(R.id.lvFeatured);

        adapter=new FeaturedAdapter(this, this);
        featuredList.setAdapter(adapter);
	}

	protected void onResume() {
		installedPackages.clear();
		// GET_UNINSTALLED_PACKAGES also returns apps removed with their data kept, so those count
		// as installed and are hidden.
		List installedList=packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		if (installedList!=null) {
			for (Object entry : installedList){
				String packageName=((ApplicationInfo)entry).packageName;
				installedPackages.add(packageName);
			}
		}

		// The keys match the category number given as the second AppEntry argument. SparseArray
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
		items.add(new AppEntry(R.drawable.ic_cleaner, 0, "Cleaner", "com.bramenex.Cleaner"));
		Calendar calendar=Calendar.getInstance();
		boolean bb=calendar.get(Calendar.YEAR)>=2014 && (calendar.get(Calendar.MONTH)+1)>3;
		if (bb){
			items.add(new AppEntry(R.drawable.ic_battery_saver, 0, "Best Battery Saver", "com.bestmobilemanager.BestBatterySaver"));
			items.add(new AppEntry(R.drawable.ic_privacy_protector,1, "Privacy Protector", "com.bestmobilemanager.PrivacyProtector"));
		}
		items.add(new AppEntry(R.drawable.ic_cb, 0, "Chrome Browser", "com.android.chrome"));
		items.add(new AppEntry(R.drawable.ic_qo, 3, "Quick Office", "com.quickoffice.android"));
		items.add(new AppEntry(R.drawable.ic_bs,2, "Barcode Scanner", "com.google.zxing.client.android"));
		items.add(new AppEntry(R.drawable.ic_ar,0, "Adobe Reader", "com.adobe.reader"));
		items.add(new AppEntry(R.drawable.ic_ccs,20, "Candy Crush Saga", "com.king.candycrushsaga"));
		items.add(new AppEntry(R.drawable.ic_pvz2,20, "Plants Vs Zombies 2", "com.ea.game.pvz2_na"));
		items.add(new AppEntry(R.drawable.ic_abg,21, "Angry Birds Go!", "com.rovio.angrybirdsgo"));

		adapter.clear();
		// Change notifications are turned off while adding, so the list refreshes once at
		// notifyDataSetChanged instead of once per item.
		adapter.setNotifyOnChange(false);
		for (Object entry : items) {
			// Matching is by package name only; any entry already present on the device is
			// skipped.
			if (!installedPackages.contains(((AppEntry) entry).packageName)) {
				adapter.add(entry);
			}
		}
		adapter.notifyDataSetChanged();
		super.onResume();
	}

}
