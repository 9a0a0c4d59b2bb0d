/*
 * Opens ui.Detail for an APK file built by TestApks, and for the same APK registered as an
 * installed package, then reads the Overview, Permission and Component tabs through their
 * adapters. setUp makes AsyncTasks run at once, so idling the main looper is enough for results to
 * show. The installed-package test briefly queues those tasks instead, to see what the Component
 * tab shows while it reloads. A third test grants usage access through the settings result and
 * counts the extra overview rows.
 */
package com.bramenex.ApkInstaller.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.TestApks;
import com.bramenex.ApkInstaller.model.CodeEntry;
import com.bramenex.ApkInstaller.model.DetailedState;
import com.bramenex.ApkInstaller.model.NamePair;
import com.bramenex.ApkInstaller.model.PermissionEntry;
import com.bramenex.ApkInstaller.ui.fragment.OverviewFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ui.Detail's Overview, Permission and Component tabs, for an APK file and an installed package. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The APK built in setUp; detail below is the Detail activity most recently started by open.
	 */
	File apk;
	Detail detail;

	@Before
	public void setUp() throws Exception {
		// The loaders' AsyncTasks run in place; their results arrive when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The APK has two permissions, an exported launcher activity named relative to the
		// package, and a service named in full with a bind permission.
		apk = TestApks.build(tmp.getRoot(), "demo", "org.example.demo", 7, "Demo",
				"<uses-permission android:name=\"android.permission.INTERNET\"/><uses-permission android:name=\"android.permission.READ_SMS\"/>",
				"<activity android:name=\".Main\" android:exported=\"true\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
						+ "<category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter></activity>"
						+ "<service android:name=\"org.example.demo.Sync\" android:permission=\"android.permission.BIND_JOB_SERVICE\"/>");
	}

	@Test
	public void apkFile() throws Exception {
		File keystore = new File(tmp.getRoot(), "keys.p12");
		// keytool comes from the running JDK and makes an RSA key pair valid for one day.
		run("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "secret", "-alias", "k", "-keyalg", "RSA",
				"-dname", "CN=Test", "-validity", "1");
		// jarsigner signs the APK in place, so the MD5 below is taken from the signed bytes.
		run("jarsigner", "-keystore", keystore.getPath(), "-storepass", "secret", apk.getPath(), "k");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(keystore), "secret".toCharArray());

		open(apk.getPath(), true);
		List<String> overview = rows(0, android.R.id.list);
		// Rows 0 to 2 and 5 to 7 are checked; rows 3 and 4 are not.
		assertEquals(Arrays.asList("Package name: org.example.demo", "Version: 7.0 (7)", "APK location: " + apk.getPath()), overview.subList(0, 3));
		assertEquals(Arrays.asList("Minimum API level: 21 (Android Lollipop)", "Target API level: 28 (Android P)", "Shared user ID: None"),
				overview.subList(5, 8));
		assertPermissions();
		// The requires view stays hidden for an APK file.
		assertEquals(View.GONE, tab(1).findViewById(R.id.requires).getVisibility());
		// The SHA-1 is taken over the certificate's encoded form.
		assertEquals(Arrays.asList("Signature (SHA-1): " + hex("SHA-1", keys.getCertificate("k").getEncoded()),
				"APK MD5: " + hex("MD5", Files.readAllBytes(apk.toPath()))), rows(1, android.R.id.list));
		// .Main keeps the relative name it has in the manifest.
		assertEquals(Arrays.asList("Activity: .Main", "Service: org.example.demo.Sync"), components());
	}

	@Test
	public void installedPackage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The package info is parsed from the APK and pointed back at that file, so the screen
		// finds the same file for its location and its MD5.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_PERMISSIONS);
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		info.applicationInfo.uid = 10123;
		byte[] certificate = {1, 2, 3};
		// A made-up three-byte signature; the SHA-1 shown is simply the digest of these three
		// bytes.
		info.signatures = new Signature[] {new Signature(certificate)};
		shadowOf(context.getPackageManager()).installPackage(info);

		open("org.example.demo", false);
		List<String> overview = rows(0, android.R.id.list);
		assertEquals(Arrays.asList("Package name: org.example.demo", "Version: 7.0 (7)", "APK location: " + apk.getPath()), overview.subList(0, 3));
		// For an installed package these rows sit one place lower than for a file, and UID takes
		// the place of shared user ID.
		assertEquals(Arrays.asList("Minimum API level: 21 (Android Lollipop)", "Target API level: 28 (Android P)", "UID: 10123"),
				overview.subList(6, 9));
		assertPermissions();
		// READ_SMS makes the messaging view visible, while the contacts view stays hidden.
		assertEquals(View.VISIBLE, tab(1).findViewById(R.id.messaging).getVisibility());
		assertEquals(View.GONE, tab(1).findViewById(R.id.contacts).getVisibility());
		assertEquals(Arrays.asList("Signature (SHA-1): " + hex("SHA-1", certificate), "APK MD5: " + hex("MD5", Files.readAllBytes(apk.toPath()))),
				rows(1, android.R.id.list));
		assertEquals(Arrays.asList("Activity: .Main", "Service: org.example.demo.Sync"), components());
		// The activity's launch button starts it under its full class name.
		ExpandableListView list = tab(2).findViewById(android.R.id.list);
		// Group 0's first child is the activity, and its launch button starts
		// org.example.demo.Main.
		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(android.R.id.button1).performClick();
		assertEquals("org.example.demo.Main", shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Away on the first tab and back: the last list shows while the components load again.
		List<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(0);
		assertEquals(Arrays.asList("Activity: .Main", "Service: org.example.demo.Sync"), components());
		loads.forEach(Runnable::run);
		assertEquals(Arrays.asList("Activity: .Main", "Service: org.example.demo.Sync"), components());
		// Tasks go back to running at once for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// A package that is not installed: no overview rows, no permissions, no MD5, no components.
		open("org.example.absent", false);
		assertEquals(Arrays.asList(), rows(0, android.R.id.list));
		assertEquals(Arrays.asList(), rows(1, R.id.permission));
		// Missing values still produce both rows: the signature row reads null and the MD5 row
		// reads None.
		assertEquals(Arrays.asList("Signature (SHA-1): null", "APK MD5: None"), rows(1, android.R.id.list));
		assertEquals(Arrays.asList(), components());
	}

	@Test
	public void usageAccessGrantedInSettingsAddsTheSizes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// Usage access starts out denied, which gives ten overview rows and the dialog asking for
		// access.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
		open(context.getPackageName(), false);
		assertEquals(10, rows(0, android.R.id.list).size());
		DialogFragment dialog = (DialogFragment) detail.getFragmentManager().findFragmentByTag(OverviewFragment.class.getName());
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The dialog's positive button starts the usage access settings for a result.
		Intent settings = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());

		// Granting access and then delivering the settings result reloads the overview with three
		// more rows, 13 in all.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
		shadowOf(detail).receiveResult(settings, 0, null);
		shadowOf(getMainLooper()).idle();
		assertEquals(13, rows(0, android.R.id.list).size());
	}

	/** Opens ui.Detail as Manager and the local tab do, and lets the loaders of the first two tabs finish. */
	private void open(String key, boolean file) {
		// Extra "ke" carries the file path or the package name, and "hs" tells which of the two it
		// is; setup followed by an idle lets the first tabs' loaders finish.
		detail = Robolectric.buildActivity(Detail.class, new Intent().putExtra("ke", key).putExtra("hs", file)).setup().get();
		shadowOf(getMainLooper()).idle();
	}

	private View tab(int position) {
		// The FragmentPagerAdapter tag of the page fragment at that position.
		return detail.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** The rows of a list of a tab, as "name: value" or "permission risk". */
	private List<String> rows(int position, int listId) {
		ListAdapter adapter = ((ListView) tab(position).findViewById(listId)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// NamePair rows read "name: value" and PermissionEntry rows read "name risk"; any
			// other item type fails the cast.
			Object item = adapter.getItem(i);
			rows.add(item instanceof NamePair ? ((NamePair) item).name + ": " + ((NamePair) item).value
					: ((PermissionEntry) item).name + " " + ((PermissionEntry) item).riskLevel);
		}
		return rows;
	}

	/** Ranked by risk (READ_SMS high, INTERNET low, POST_NOTIFICATIONS the platform adds for target 28: unknown), the first row red. */
	private void assertPermissions() {
		// Lower risk numbers come first, as 10, 30 and 40, and the first row's icon background
		// must be opaque red, 0xFFFF0000.
		assertEquals(Arrays.asList("android.permission.READ_SMS 10", "android.permission.INTERNET 30", "android.permission.POST_NOTIFICATIONS 40"),
				rows(1, R.id.permission));
		ListView permissions = tab(1).findViewById(R.id.permission);
		View row = permissions.getAdapter().getView(0, null, permissions);
		assertEquals(0xFFFF0000, ((ColorDrawable) row.findViewById(android.R.id.icon).getBackground()).getColor());
	}

	/** Turns to the Component tab and reads its groups and rows as "group: component". */
	private List<String> components() {
		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(2);
		// Idling after the page change lets the Component tab's loader deliver its results.
		shadowOf(getMainLooper()).idle();
		ExpandableListAdapter adapter = ((ExpandableListView) tab(2).findViewById(android.R.id.list)).getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				rows.add(((CodeEntry) adapter.getGroup(g)).label + ": " + ((DetailedState) adapter.getChild(g, c)).className);
		return rows;
	}

	private static String hex(String algorithm, byte[] data) throws Exception {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
		// BigInteger(1, digest) reads the digest as a positive number, and the width
		// digest.length*2 keeps leading zeros; a 16-byte MD5, for example, is formatted with
		// %032x.
		return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
	}

	private static void run(String tool, String... args) throws Exception {
		// The tool is taken from the bin folder under java.home, so the JDK running the tests must
		// include it, and the tool's exit code must be 0.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/" + tool));
		command.addAll(Arrays.asList(args));
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}
}
