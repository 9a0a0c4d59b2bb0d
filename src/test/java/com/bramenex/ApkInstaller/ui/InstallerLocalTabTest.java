/*
 * Drives the Installer activity's local tab under Robolectric against APKs placed in the emulated
 * external storage, then checks the rows in the tab's adapter. setUp grants storage access, makes
 * background tasks run inline and points the backend preference at a closed local port. Each test
 * then places its APKs, starts the activity and idles the main looper after every action, so
 * queued results land before the asserts. The helpers find the tab's fragment and list, and read
 * the adapter's labels and the status text it binds.
 */
package com.bramenex.ApkInstaller.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apk.util.ApkUtils;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.TestApks;
import com.bramenex.ApkInstaller.ui.fragment.LocalApkFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The Installer's local tab over real APK files on the emulated storage. */
@RunWith(RobolectricTestRunner.class)
public class InstallerLocalTabTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Emulated storage root and its Download folder, created again in setUp for each test; the
	 * tests put their APKs here for the tab to find.
	 */
	File root, download;

	@Before
	public void setUp() throws Exception {
		// Granted before any activity is built, so the scan that start() triggers already has the
		// permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Tasks run on the main thread; their results come when the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The featured tab next to the local one asks a closed local port: no outside network.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
				.putString("backend", "http://127.0.0.1:9/api").commit();
		root = Environment.getExternalStorageDirectory();
		download = new File(root, "Download");
		download.mkdirs();
	}

	@Test
	public void listsApksFlatAndByFolder() throws Exception {
		// Top lies directly under the root and One and Two lie in Download; notes.txt is a non-APK
		// file, and the assert below shows it is left out.
		apk(root, "top", "Top", "");
		apk(download, "one", "One", "");
		apk(download, "two", "Two", "");
		new File(download, "notes.txt").createNewFile();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.top";
		// Registers com.example.top, the package apk() gives Top, so that row reads Installed
		// while One, with no such package, reads Not installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		Installer activity = start();
		LocalApkFragment local = local(activity);
		// Sorted because only the set of rows matters here: the flat view gathers APKs from both
		// folders.
		assertEquals(List.of("One", "Top", "Two"), labels(local, true));
		assertEquals("Installed", status(local, "Top"));
		assertEquals("Not installed", status(local, "One"));

		// button2 switches to the folder view, and the mode is stored as 1 under "qt"; the root
		// then shows Top and the Download folder.
		activity.findViewById(android.R.id.button2).performClick();
		idle();
		assertEquals(1, ApkUtils.getPrefInt(activity, "qt", 0));
		assertEquals(List.of("Top", "Download"), labels(local, false));
		assertEquals("Installed", status(local, "Top"));
		// Row 1 is the Download folder; opening it lists its two APKs and gives the navigation bar
		// a second child.
		list(local).performItemClick(null, 1, 0);
		idle();
		assertEquals(List.of("One", "Two"), labels(local, false));
		assertEquals(2, ((LinearLayout) local.getView().findViewById(R.id.navigation)).getChildCount());
		// While a folder is open, back goes up one level and does not finish the activity.
		activity.onBackPressed();
		idle();
		assertEquals(List.of("Top", "Download"), labels(local, false));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sortsInstallsAndDeletesSelected() throws Exception {
		// Names, labels, sizes (activity count) and dates each give another order.
		apk(download, "a", "Cherry", activities(20)).setLastModified(1000000);
		apk(download, "b", "Banana", "").setLastModified(3000000);
		apk(download, "c", "Apple", activities(5)).setLastModified(2000000);
		Installer activity = start();
		LocalApkFragment local = local(activity);
		// Expected orders for a.apk Cherry, b.apk Banana and c.apk Apple: by file name a, b, c; by
		// label; by size with 0, 5 and 20 activities; by date 1000000, 2000000, 3000000. Each pass
		// opens the sort dialog anew.
		int[] ids = {R.id.sort_az, R.id.sort_developer, R.id.sort_file_size, R.id.sort_modified_date};
		String[][] orders = {{"Cherry", "Banana", "Apple"}, {"Apple", "Banana", "Cherry"},
				{"Banana", "Apple", "Cherry"}, {"Cherry", "Apple", "Banana"}};
		for (int ii = 0; ii < ids.length; ii++) {
			local.getView().findViewById(R.id.sort).performClick();
			ShadowDialog.getLatestDialog().findViewById(ids[ii]).performClick();
			assertEquals(List.of(orders[ii]), labels(local, false));
		}

		// With nothing selected, delete shows the not_selected_delete snackbar and starts no
		// activity.
		local.getView().findViewById(R.id.delete_selected).performClick();
		idle();
		assertEquals(activity.getString(R.string.not_selected_delete),
				((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// The list is now in date order, so rows 0 and 1 are Cherry (a.apk) and Apple (c.apk).
		list(local).performItemClick(null, 0, 0);
		list(local).performItemClick(null, 1, 0);
		local.getView().findViewById(R.id.install_selected).performClick();
		List<String> installs = new ArrayList<>();
		// Each selected APK starts its own install intent; the loop drains them all, and the names
		// are sorted because their order is not asserted.
		for (Intent install; (install = shadowOf(activity).getNextStartedActivity()) != null; ) {
			assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
			installs.add(install.getData().getLastPathSegment());
		}
		installs.sort(null);
		assertEquals(List.of("a.apk", "c.apk"), installs);

		// The long-press menu remembers row 2, which the delete below takes out of range.
		list(local).getOnItemLongClickListener().onItemLongClick(list(local), null, 2, 0);
		local.getView().findViewById(R.id.delete_selected).performClick();
		// Delete is built from the intent the Installer started for a result, and its result is
		// handed back by hand below.
		IntentForResult toDelete = shadowOf(activity).getNextStartedActivityForResult();
		Delete delete = Robolectric.buildActivity(Delete.class, toDelete.intent).setup().get();
		idle();
		assertEquals(2, delete.adapter.getCount());
		delete.findViewById(R.id.delete).performClick();
		idle();
		assertTrue(delete.isFinishing());
		// Once the result arrives, a.apk and c.apk are gone from disk and only Banana remains in
		// the list.
		shadowOf(activity).receiveResult(toDelete.intent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
		idle();
		assertFalse(new File(download, "a.apk").exists());
		assertFalse(new File(download, "c.apk").exists());
		assertTrue(new File(download, "b.apk").exists());
		assertEquals(List.of("Banana"), labels(local, false));

		// The select_all in button1's dialog must still mark the one remaining row, even though
		// the remembered row 2 no longer exists.
		activity.findViewById(android.R.id.button1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_all).performClick();
		assertTrue(local.adapter.getItem(0).selected);
	}

	/** Packaged outside the storage, so only the APK itself lies in dir. */
	private File apk(File dir, String name, String label, String inside) throws Exception {
		File apk = new File(dir, name + ".apk");
		// renameTo returns false when the move fails, so the assert stops the test at this point
		// and not later on a missing file.
		assertTrue(TestApks.build(tmp.getRoot(), name, "com.example." + name, 1, label, "", inside).renameTo(apk));
		return apk;
	}

	/**
	 * Yields count activity elements named .Screen0, .Screen1 and so on, so a larger count gives a
	 * larger APK for the size sort.
	 */
	private static String activities(int count) {
		StringBuilder inside = new StringBuilder();
		for (int ii = 0; ii < count; ii++) {
			inside.append("<activity android:name=\".Screen").append(ii).append("\"/>");
		}
		return inside.toString();
	}

	private Installer start() {
		Installer activity = Robolectric.buildActivity(Installer.class).setup().get();
		// Idling lets the scan's posted results reach the adapter before the caller reads it.
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LocalApkFragment local(Installer activity) {
		return (LocalApkFragment) ApkUtils.getPagerFragment(activity.getFragmentManager(), activity.viewPager, activity.adapter, 0);
	}

	private static ListView list(LocalApkFragment local) {
		return (ListView) local.getView().findViewById(android.R.id.list);
	}

	private static List<String> labels(LocalApkFragment local, boolean sorted) {
		List<String> labels = new ArrayList<>();
		for (int ii = 0; ii < local.adapter.getCount(); ii++) {
			labels.add(local.adapter.getItem(ii).label);
		}
		// Sorting serves asserts that check which rows exist, not their order.
		if (sorted) {
			labels.sort(null);
		}
		return labels;
	}

	/** The state text of the row with that label, as the adapter binds it. */
	private static String status(LocalApkFragment local, String label) {
		for (int ii = 0; ii < local.adapter.getCount(); ii++) {
			if (label.equals(local.adapter.getItem(ii).label)) {
				// Binds a fresh row with no view to reuse, so the text is what the adapter sets
				// now; the null below means no row has that label.
				return ((TextView) local.adapter.getView(ii, null, list(local)).findViewById(R.id.status)).getText().toString();
			}
		}
		return null;
	}
}
