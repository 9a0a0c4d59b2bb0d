/*
 * Checks the Manager activity's app list under Robolectric against three fake installed packages,
 * each backed by an APK built in a temporary folder. installThree registers Alpha, Beta with wear
 * meta-data and the system app Gamma, grants the usage and storage permissions and gives the
 * storage free blocks. start() swaps in a ManagerHandler subclass before setup, so every message 4
 * bumps loads. Because loads end asynchronously, rows() waits for a given running count before
 * reading the labels. The tests then walk the filters, search, sort, shortcut, uninstall and
 * backup screens, building each started activity from its intent and passing results back by hand.
 */
package com.bramenex.ApkInstaller.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import apk.util.ApkUtils;
import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.TestApks;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * APKs behind Alpha and Beta, kept so the backups can be compared with them byte for byte.
	 */
	private File alpha, beta;
	/**
	 * Never reset within a test, so rows() takes a running total: 1 after start, 2 after the next
	 * filter, and so on.
	 */
	private int loads;

	@Before
	public void installThree() throws Exception {
		// Only Beta carries these wear keys, and the test expects it alone under the wear filter.
		Bundle wear = new Bundle();
		wear.putBoolean("com.google.android.wearable.app", true);
		wear.putBoolean("com.google.android.wearable.beta.app", true);
		alpha = install("com.example.alpha", "Alpha", 0, 1000, null);
		beta = install("com.example.beta", "Beta", 0, 2000, wear);
		// FLAG_SYSTEM keeps Gamma out of the first list and makes it the only row under the
		// pre-installed filter.
		install("com.example.gamma", "Gamma", ApplicationInfo.FLAG_SYSTEM, 3000, null);
		shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Registers 1000 blocks in total, 1000 free and 1000 available, which is enough for the
		// backups; the last test sets available to 0 to reach the low-space path.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	private File install(String pkg, String label, int flags, long updated, Bundle metaData) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.lastUpdateTime = updated;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		info.applicationInfo.metaData = metaData;
		// sourceDir and publicSourceDir both point at this built file, and the backup test
		// compares the copies with it.
		File apk = TestApks.build(tmp.getRoot(), label, pkg, 1, label, "", "");
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		return apk;
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 2000 rounds of 10 ms, about 20 seconds, idling the main looper each time so that
		// posted messages run; the final assert fails the test on timeout.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts the manager, counting the loads that reached their last message (4, icons). */
	private Manager start() {
		ActivityController<Manager> controller = Robolectric.buildActivity(Manager.class);
		Manager m = controller.get();
		// Swapped in after the controller is built but before setup(), so the first load's
		// messages already reach this handler.
		m.handler = new Manager.ManagerHandler(m) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loads += msg.what == 4 ? 1 : 0;
			}
		};
		return controller.setup().get();
	}

	/** Waits until the given number of loads has ended, then returns the rows' labels. */
	private List<String> rows(Manager m, int load) throws InterruptedException {
		waitUntil(() -> loads == load);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < m.adapter.getCount(); i++) labels.add(m.adapter.getItem(i).label);
		return labels;
	}

	private static void check(Manager m, String... labels) {
		for (int i = 0; i < m.adapter.getCount(); i++) {
			// A click toggles a row's check; labels that have no row are skipped.
			if (Arrays.asList(labels).contains(m.adapter.getItem(i).label)) m.listView.performItemClick(null, i, 0);
		}
	}

	private static String snackbar(Activity a) {
		// Idles first so that a snackbar posted by the click is in the view tree before its text
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) a.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
	}

	@Test
	public void listsFiltersSearchesSortsAndUninstalls() throws Exception {
		Manager m = start();
		// Gamma is left out as a system app, and the test app itself appears; Alpha comes before
		// APK Installer, so case is ignored in the order.
		assertEquals(Arrays.asList("Alpha", "APK Installer", "Beta"), rows(m, 1));
		// Create shortcut from the long-press menu, for a launcher activity with an adaptive icon.
		ComponentName main = new ComponentName("com.example.alpha", "com.example.alpha.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// Row 0 is Alpha; create_shortcut from its long-press menu broadcasts the launcher intent
		// with Alpha's name, its main component and a bitmap icon.
		m.onItemLongClick(m.listView, null, 0, 0);
		m.onMenuItemClick(R.id.create_shortcut);
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Alpha", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(main, ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent());
		assertTrue(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
		// Each filter choice starts a new load, so the awaited count rises by one.
		m.moreMenu.findViewById(R.id.choice_pre_installed).performClick();
		assertEquals(Arrays.asList("Gamma"), rows(m, 2));
		m.moreMenu.findViewById(R.id.choice_wear).performClick();
		assertEquals(Arrays.asList("Beta"), rows(m, 3));
		// With the wear filter active, filterApps keeps only Beta from the full installed list.
		assertEquals(1, m.filterApps(app.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)).size());
		m.moreMenu.findViewById(R.id.choice_overall).performClick();
		assertEquals(Arrays.asList("Alpha", "APK Installer", "Beta", "Gamma"), rows(m, 4));
		// The count stays at 4, and "bet" finds Beta, so the match ignores case.
		m.searchView.setQuery("bet", false);
		assertEquals(Arrays.asList("Beta"), rows(m, 4));
		m.searchView.setQuery("", false);
		// Newest install first: Gamma 3000, Beta 2000, Alpha 1000; the choice is stored as 3 under
		// "dt".
		m.sortMenu.findViewById(R.id.sort_installation_date).performClick();
		assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), rows(m, 4).subList(0, 3));
		assertEquals(3, ApkUtils.getPrefInt(m, "dt", 0));

		// With nothing checked, delete only shows the not_selected_uninstall snackbar.
		m.findViewById(R.id.delete).performClick();
		assertEquals(m.getString(R.string.not_selected_uninstall), snackbar(m));
		check(m, "Alpha", "Gamma");
		// Each checked app gets its own uninstall request with a package: URI; the set ignores
		// their order, and the null check shows there is no third request.
		m.findViewById(R.id.delete).performClick();
		ShadowActivity shadow = shadowOf(m);
		Set<String> deleted = new HashSet<>(Arrays.asList(shadow.getNextStartedActivity().getDataString(),
				shadow.getNextStartedActivity().getDataString()));
		assertEquals(new HashSet<>(Arrays.asList("package:com.example.alpha", "package:com.example.gamma")), deleted);
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void backsUpCheckedAppsUnderTheChosenNames() throws Exception {
		Manager m = start();
		rows(m, 1);
		// The options screen is built from the manager's intent and saved with rbAppName; the
		// backups are then expected as Alpha.apk and Beta.apk.
		m.moreMenu.findViewById(R.id.backup_option).performClick();
		BackupOptions options = Robolectric.buildActivity(BackupOptions.class, shadowOf(m).getNextStartedActivity()).setup().get();
		options.findViewById(R.id.rbAppName).performClick();
		options.findViewById(R.id.save).performClick();

		check(m, "Alpha", "Beta");
		m.findViewById(R.id.backup).performClick();
		BackupProgress progress = Robolectric.buildActivity(BackupProgress.class, shadowOf(m).getNextStartedActivity()).setup().get();
		// The progress screen finishes when it is done; each copy must match its source byte for
		// byte, and the folder holds nothing else.
		waitUntil(progress::isFinishing);
		File dir = new File(Environment.getExternalStorageDirectory(), "APKInstaller");
		assertArrayEquals(Files.readAllBytes(alpha.toPath()), Files.readAllBytes(new File(dir, "Alpha.apk").toPath()));
		assertArrayEquals(Files.readAllBytes(beta.toPath()), Files.readAllBytes(new File(dir, "Beta.apk").toPath()));
		assertEquals(2, dir.list().length);

		// The report comes from the progress screen's intent; its close button turns to confirm
		// once it is filled, with both rows marked success.
		BackupReport report = Robolectric.buildActivity(BackupReport.class, shadowOf(progress).getNextStartedActivity()).setup().get();
		waitUntil(() -> report.closeButton.getText().toString().equals(report.getString(R.string.confirm)));
		assertEquals(2, report.adapter.getCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(i == 0 ? "Alpha" : "Beta", report.adapter.getItem(i).title);
			assertEquals(R.drawable.success, report.adapter.getItem(i).statusIcon);
		}
	}

	@Test
	public void backupToAnAbsentSdCardGoesThroughTheOptionsScreen() throws Exception {
		// With "si" false, the backup click first opens the SDCardAbsent screen, as asserted
		// below.
		ApkUtils.putPrefBoolean(app, "si", false);
		Manager m = start();
		rows(m, 1);
		check(m, "Alpha");
		m.findViewById(R.id.backup).performClick();
		ShadowActivity shadow = shadowOf(m);
		ShadowActivity.IntentForResult absent = shadow.getNextStartedActivityForResult();
		assertEquals(SDCardAbsent.class.getName(), absent.intent.getComponent().getClassName());
		Activity sd = Robolectric.buildActivity(SDCardAbsent.class, absent.intent).setup().get();
		// button1 sets that screen's result, which is handed back to the manager by hand.
		sd.findViewById(android.R.id.button1).performClick();
		shadow.receiveResult(absent.intent, shadowOf(sd).getResultCode(), null);
		// No space on the absent card: the options screen, where internal storage is chosen.
		ShadowActivity.IntentForResult options = shadow.getNextStartedActivityForResult();
		assertEquals(5010, options.requestCode);
		Activity o = Robolectric.buildActivity(BackupOptions.class, options.intent).setup().get();
		// vROM and then save pick internal storage; once that result returns, the manager starts
		// BackupProgress.
		o.findViewById(R.id.vROM).performClick();
		o.findViewById(R.id.save).performClick();
		shadow.receiveResult(options.intent, shadowOf(o).getResultCode(), null);
		assertEquals(BackupProgress.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Available blocks drop to 0, so the next backup shows storage_space_low and starts
		// nothing.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 0);
		m.findViewById(R.id.backup).performClick();
		assertEquals(m.getString(R.string.storage_space_low), snackbar(m));
		assertNull(shadow.getNextStartedActivityForResult());
	}
}
