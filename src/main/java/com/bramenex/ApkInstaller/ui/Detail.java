/*
 * Hosts a three-tab pager for one app, built from the launching intent's extras, with a back
 * button that finishes the activity. It also relays the return from the usage-access settings to
 * the overview tab by restarting that fragment's loader, so the first tab reloads without
 * recreating the screen.
 */
package com.bramenex.ApkInstaller.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.ui.adapter.DetailPagerAdapter;
import com.bramenex.ApkInstaller.ui.fragment.OverviewFragment;

import apk.util.ApkUtils;

import java.util.Arrays;

/**
 * Detail of one app: "ke" is a package name ("hs" false) or an APK path ("hs" true), passed on
 * to the Overview, Permission and Component tabs.
 */
public class Detail extends AppCompatActivity implements View.OnClickListener {
	ViewPager viewPager;
	DetailPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_pager);
		findViewById(R.id.back).setOnClickListener(this);
		// The title list fixes the tab count and order. The key and the path flag go to the
		// adapter, which builds the tabs from them.
		adapter = new DetailPagerAdapter(getFragmentManager(),
				Arrays.asList(getString(R.string.detail_tab_overview), getString(R.string.detail_tab_permission),
						getString(R.string.detail_tab_component)),
				getIntent().getStringExtra("ke"), getIntent().getBooleanExtra("hs", false));
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the usage-access settings (UsageAccessDialogFragment): the overview loads
		// again so that the sizes can appear.
		if (requestCode == 4000) {
			// Tab 0 is the overview, as the title list puts it first; a different fragment at page
			// 0 would fail this cast.
			OverviewFragment overview = (OverviewFragment) ApkUtils.getPagerFragment(getFragmentManager(), viewPager, adapter, 0);
			// Restarting loader 10 with the fragment's own arguments reruns its load for the same
			// key and drops the old result.
			overview.getLoaderManager().restartLoader(10, overview.getArguments(), overview);
		}
	}
}
