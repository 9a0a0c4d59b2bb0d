/*
 * Hosts the installer's tabs in a pager and ties the toolbar to the local tab. Before building the
 * pager it collects the installed package names. It routes back presses into folder navigation on
 * the local tab. It implements BaseFragment.Callbacks so the local fragment can switch tabs and
 * relabel the mode button. The local fragment is always looked up as pager page 0 through
 * ApkUtils.getPagerFragment, with the same manager and adapter the pager uses.
 */
package com.bramenex.ApkInstaller.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import apk.util.ApkUtils;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.ui.adapter.TabPagerAdapter;
import com.bramenex.ApkInstaller.ui.fragment.BaseFragment;
import com.bramenex.ApkInstaller.ui.fragment.LocalApkFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Installer screen: tab 0 lists the APK files on storage (LocalApkFragment), tabs 1-7 the featured
 * apps (FeaturedFragment). The toolbar's mode and more buttons act on the local tab.
 */
public class Installer extends AppCompatActivity implements View.OnClickListener, BaseFragment.Callbacks {
	/**
	 * Names of the installed packages, which the featured tabs leave out. Filled in onCreate before
	 * the pager creates any tab.
	 */
	public Set<String> packageNames = new HashSet<>();
	ViewPager viewPager;
	TabPagerAdapter adapter;
	TextView modeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Flags 0 asks for no extra package details; only the names are kept.
		for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
			packageNames.add(info.packageName);
		}
		setContentView(R.layout.installer_tabs);
		findViewById(android.R.id.home).setOnClickListener(this);
		// button1 and button2 share one handler that passes the clicked id on to the local
		// fragment.
		findViewById(android.R.id.button1).setOnClickListener(this);
		modeButton = (TextView) findViewById(android.R.id.button2);
		modeButton.setOnClickListener(this);
		// One title a tab, in TabPagerAdapter's page order.
		adapter = new TabPagerAdapter(getFragmentManager(), Arrays.asList(getString(R.string.tab_local),
				getString(R.string.tab_featured), getString(R.string.tab_news), getString(R.string.tab_games),
				getString(R.string.tab_productivity), getString(R.string.tab_media),
				getString(R.string.tab_shopping), getString(R.string.tab_travel)));
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case android.R.id.home:
				finish();
				break;
			case android.R.id.button1:
			case android.R.id.button2:
				// Both act on the local list, so its tab is shown first; that also attaches its
				// fragment when another tab had detached it.
				viewPager.setCurrentItem(0);
				// The id tells the fragment which of the two toolbar buttons was pressed.
				getLocalFragment().onMoreMenuClick(view.getId());
				break;
		}
	}

	/**
	 * On the local tab back goes up one folder while the fragment can; otherwise it closes the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		// The tab check comes first, so the local fragment is consulted only while its page is
		// shown.
		if (viewPager.getCurrentItem() == 0 && getLocalFragment().goUpIfPossible()) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * LocalApkFragment asks for another tab (page 1 from its empty view in flat mode).
	 */
	@Override
	public void onPositionSelected(int position) {
		viewPager.setCurrentItem(position);
	}

	/**
	 * LocalApkFragment reports its browse mode (0 flat, 1 folders) on each reload; the mode button
	 * names the mode that a click switches to.
	 */
	@Override
	public void onBrowseModeChanged(int browseMode) {
		// Mode 0 shows the folders label, because a click would switch to folder browsing; any
		// other value shows the all-APKs label.
		modeButton.setText(browseMode == 0 ? R.string.browse_folders : R.string.browse_all_apks);
	}

	private LocalApkFragment getLocalFragment() {
		// Page 0 must hold a LocalApkFragment for this cast to succeed.
		return (LocalApkFragment) ApkUtils.getPagerFragment(getFragmentManager(), viewPager, adapter, 0);
	}
}
