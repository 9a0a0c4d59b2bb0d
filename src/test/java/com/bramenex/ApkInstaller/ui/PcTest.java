/*
 * Starts the ADB activity under Robolectric and checks its three rows, how the first row follows
 * the adb_enabled setting across a pause and resume, and which rows start an intent with a web
 * address when clicked.
 */
package com.bramenex.ApkInstaller.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.ApkInstaller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The PC screen (ui.ADB). */
@RunWith(RobolectricTestRunner.class)
public class PcTest {

	/**
	 * Joins a row's name and value as "name / value"; getChildAt sees only laid-out rows, so the
	 * test idles first.
	 */
	private static String row(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.app_name)).getText() + " / "
				+ ((TextView) list.getChildAt(position).findViewById(R.id.app_value)).getText();
	}

	@Test
	public void adbStateAndPages() {
		ActivityController<ADB> controller = Robolectric.buildActivity(ADB.class).setup();
		ADB adb = controller.get();
		ListView list = (ListView) adb.findViewById(android.R.id.list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());
		assertEquals("USB debugging (ADB) / Disabled", row(list, 0));
		assertEquals("APK Installer for Windows / PC version", row(list, 1));
		assertEquals("ADB driver / PC version", row(list, 2));

		// Turned on while the screen is away: it reads the setting again on resume, still three rows.
		Settings.Global.putInt(adb.getContentResolver(), "adb_enabled", 1);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());
		assertEquals("USB debugging (ADB) / Enabled", row(list, 0));

		// Row 0, the state row, starts nothing; rows 1 and 2 each open their page.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(adb).getNextStartedActivity());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("https://vendor.example/faqs/setup-guide", shadowOf(adb).getNextStartedActivity().getDataString());
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("https://adbdriver.com/", shadowOf(adb).getNextStartedActivity().getDataString());
	}
}
