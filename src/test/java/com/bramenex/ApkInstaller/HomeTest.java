/*
 * Checks the home screen's six tiles, where each one leads, the no-network toast and the more
 * menu. It then checks how many home starts it takes to bring up the rate screen, and the two ways
 * that screen closes. Each start() builds a fresh MainActivity through the whole lifecycle, and
 * clicked reads the single activity start that a click caused.
 */
package com.bramenex.ApkInstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.bramenex.ApkInstaller.ui.ADB;
import com.bramenex.ApkInstaller.ui.Installer;
import com.bramenex.ApkInstaller.ui.Manager;
import com.bramenex.ApkInstaller.ui.Rating;
import com.bramenex.ApkInstaller.ui.Security;
import com.bramenex.ApkInstaller.ui.Updater;
import com.bramenex.ApkInstaller.widget.TileExtended;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen (MainActivity) and the rate screen (ui.Rating). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String clicked(MainActivity home, int id) {
		home.findViewById(id).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// An explicit intent gives its class name, a view intent gives its data string, and no
		// start gives null.
		return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
	}

	@Test
	public void tilesAndMoreMenu() {
		MainActivity home = start();
		int[] tiles = {R.id.install, R.id.manage, R.id.pc, R.id.security, R.id.updater, R.id.help};
		String[] labels = {"Install", "Manage", "PC", "Security", "Updater", "Help"};
		for (int i = 0; i < tiles.length; i++) {
			TileExtended tile = (TileExtended) home.findViewById(tiles[i]);
			// The label is the tile's second child, a TextView.
			assertEquals(labels[i], ((TextView) tile.getChildAt(1)).getText().toString());
		}
		assertEquals(Installer.class.getName(), clicked(home, R.id.install));
		assertEquals(Manager.class.getName(), clicked(home, R.id.manage));
		assertEquals(ADB.class.getName(), clicked(home, R.id.pc));
		assertEquals(Security.class.getName(), clicked(home, R.id.security));
		assertEquals(Updater.class.getName(), clicked(home, R.id.updater));
		assertEquals("https://help.example", clicked(home, R.id.help));

		// Without a network the updater tile only shows a toast.
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the updater tile start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(clicked(home, R.id.updater));
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());

		// The more button opens a dialog; choosing help opens the help page and dismisses the
		// dialog.
		home.findViewById(R.id.more).performClick();
		android.app.Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		menu.findViewById(R.id.help).performClick();
		assertEquals("https://help.example", shadowOf(home).getNextStartedActivity().getDataString());
		assertFalse(menu.isShowing());
		home.findViewById(R.id.more).performClick();
		// menu still refers to the dialog found the first time; its more-apps entry opens a
		// publisher search.
		menu.findViewById(R.id.more_apps).performClick();
		assertEquals("market://search?q=pub:Sample+Publisher", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void rateScreenFromTheSixthStartUntilRated() {
		// Starts one to five open nothing, and the count carries over between the separate
		// activity instances of this test.
		for (int i = 1; i < 6; i++)
			assertNull(shadowOf(start()).getNextStartedActivity());
		// The 6th start opens the rate screen; "later" only closes it.
		Intent rate = shadowOf(start()).getNextStartedActivity();
		assertEquals(Rating.class.getName(), rate.getComponent().getClassName());
		// The rate screen is built from the very intent that home started.
		Rating rating = Robolectric.buildActivity(Rating.class, rate).setup().get();
		rating.findViewById(R.id.later).performClick();
		assertTrue(rating.isFinishing());
		assertNull(shadowOf(rating).getNextStartedActivity());

		// Without a network it stays shut.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The network is saved first and restored afterwards, so later starts see it again.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Without a network this start opens nothing, even though the count is past six.
		assertNull(shadowOf(start()).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(network);

		rate = shadowOf(start()).getNextStartedActivity();
		rating = Robolectric.buildActivity(Rating.class, rate).setup().get();
		// Rate opens the app's store page and finishes the screen; from then on, starts no longer
		// open the rate screen.
		rating.findViewById(R.id.rate).performClick();
		assertEquals("market://details?id=com.bramenex.ApkInstaller", shadowOf(rating).getNextStartedActivity().getDataString());
		assertTrue(rating.isFinishing());
		assertNull(shadowOf(start()).getNextStartedActivity());
	}
}
