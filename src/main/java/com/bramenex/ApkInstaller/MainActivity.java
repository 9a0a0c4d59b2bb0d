/*
 * Launcher screen that lays out six tiles on a grid and routes taps on them, and on the overflow
 * menu, to other screens or to outside pages. onCreate also counts launches in the prefs file and,
 * once the count read is above five, opens the Rating screen while the sz flag is unset and a
 * network is available.
 */
package com.bramenex.ApkInstaller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import apk.util.ApkUtils;

import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.ui.ADB;
import com.bramenex.ApkInstaller.ui.Installer;
import com.bramenex.ApkInstaller.ui.Manager;
import com.bramenex.ApkInstaller.ui.Rating;
import com.bramenex.ApkInstaller.ui.Security;
import com.bramenex.ApkInstaller.ui.Updater;
import com.bramenex.ApkInstaller.ui.util.ScreenMetrics;
import com.bramenex.ApkInstaller.widget.PopupMenuDialog;
import com.bramenex.ApkInstaller.widget.TileExtended;

/**
 * Launcher activity with tile actions
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, PopupMenuDialog.PopupMenuListener {

	/**
	 * Overflow menu built in onCreate from R.array.menu_main_ids; taps on its items arrive in
	 * onMenuItemClick.
	 */
	PopupMenuDialog moreMenu;

	ScreenMetrics screenMetrics;

	@Override
	public void onMenuItemClick(int id) {
		switch (id) {
			case R.id.help:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example")));
				break;
			case R.id.more_apps:
				final String query = "Sample+Publisher";
				if (TextUtils.isEmpty(query))
					return;

				try {
					// The market scheme opens a store app; if nothing handles it, startActivity
					// throws and the exception is swallowed, so the tap does nothing.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + query)));

				} catch (Exception e) {
				}
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;

		// Cases that open a screen set intent and break; every other case returns, so intent is
		// never null at the final startActivity.
		switch (view.getId()) {

			case R.id.help:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example")));
				return;

			case R.id.install:
				intent = new Intent(this, Installer.class);
				break;

			case R.id.manage:
				intent = new Intent(this, Manager.class);
				break;

			case R.id.more:
				moreMenu.show();
				return;

			case R.id.pc:
				intent = new Intent(this, ADB.class);
				break;

			case R.id.security:
				intent = new Intent(this, Security.class);
				break;

			case R.id.updater:

				// Without a connection the Updater is not started; a toast is shown instead.
				if (!InstallerUtils.isNetworkConnected(this)) {
					Toast.makeText(this, getText(R.string.connection_timeout_extra), Toast.LENGTH_LONG).show();
					return;
				}

				intent = new Intent(this, Updater.class);
				break;

			default:
				return;
		}

		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		screenMetrics = new ScreenMetrics(this);
		findViewById(R.id.more).setOnClickListener(this);
		moreMenu = new PopupMenuDialog(this, Gravity.TOP | Gravity.RIGHT, R.style.PopupRightAnimation, R.layout.main_menu_more, R.array.menu_main_ids, 10, 10);
		moreMenu.setListener(this);
		final SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// A missing sl counts as 1, so the first launch stores 2 and the Rating check first passes
		// on the sixth launch, which reads 6.
		int launchCount = prefs.getInt("sl", 1);
		if (launchCount > 5) {
			if (!getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("sz", false)) {
				if (InstallerUtils.isNetworkConnected(this)) {
					startActivity(new Intent(this, Rating.class));
				}
			}
		}
		// The count is written back on every launch, including after the Rating screen starts.
		ApkUtils.putPrefInt(this, "sl", ++launchCount);
		// Each tile gets the same grid unit from ScreenMetrics and its own pair of factors.
		final int size = screenMetrics.getGridUnit();
		TileExtended tile = (TileExtended) findViewById(R.id.install);
		tile.setOnClickListener(this);
		tile.layoutTile(size, 1.5f, 1.5f);
		tile = (TileExtended) findViewById(R.id.manage);
		tile.setOnClickListener(this);
		tile.layoutTile(size, 1f, 1.5f);
		tile = (TileExtended) findViewById(R.id.pc);
		tile.setOnClickListener(this);
		tile.layoutTile(size, 1.5f, 1f);
		tile = (TileExtended) findViewById(R.id.security);
		tile.setOnClickListener(this);
		tile.layoutTile(size, 1f, 1f);
		tile = (TileExtended) findViewById(R.id.updater);
		tile.setOnClickListener(this);
		tile.layoutTile(size, 1.5f, 1f);
		tile = (TileExtended) findViewById(R.id.help);
		tile.setOnClickListener(this);
		tile.layoutTile(size, 1f, 1f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
