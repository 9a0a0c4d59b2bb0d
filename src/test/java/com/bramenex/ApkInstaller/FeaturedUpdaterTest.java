/*
 * Drives the Installer's featured tabs and the Updater screen against a local backend that serves
 * a catalog written by each test. It checks which packages each list shows, what a click starts,
 * and what appears once the backend is stopped. serve must run before any activity is built,
 * because it puts the backend URL under the "backend" preference. install only changes
 * Robolectric's package manager. Replies arrive from other threads, so every check first goes
 * through waitFor, which idles the main looper until the progress view is gone.
 */
package com.bramenex.ApkInstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.ApkInstaller.model.AppInfoItem;
import com.bramenex.ApkInstaller.model.FeaturedItem;
import com.bramenex.ApkInstaller.ui.Installer;
import com.bramenex.ApkInstaller.ui.Updater;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Featured tabs and Updater through GsonRequest/Volley against the stand-in backend on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedUpdaterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void featuredTabListsItsCategoryWithoutInstalledAppsOpensStoreAndShowsErrorPath() throws Exception {
		// Three entries are in category "more" and one in "news"; the assertions show that tab 1
		// lists "more" and tab 2 lists "news".
		Backend server = serve(entry("org.t.one", "more", 1), entry("org.t.two", "more", 1),
				entry("org.t.three", "more", 1), entry("org.t.four", "news", 1));
		// An installed package is left out of the featured list, which is why only one and three
		// remain below.
		install("org.t.two", 1);
		Activity installer = Robolectric.buildActivity(Installer.class).setup().get();
		View tab = featuredTab(installer, 1);
		ListView list = tab.findViewById(android.R.id.list);
		// Waiting until the progress view hides lets the reply reach the adapter before the list
		// is read.
		waitFor(() -> tab.findViewById(android.R.id.progress).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("org.t.one", "org.t.three"), packages(list.getAdapter()));
		assertEquals(View.GONE, tab.findViewById(R.id.adView).getVisibility());
		// Position 1 is org.t.three, the second row shown, because org.t.two was dropped; the
		// click opens that package's store page.
		shadowOf(list).performItemClick(1);
		assertEquals("market://details?id=org.t.three", shadowOf(installer).getNextStartedActivity().getDataString());

		// Moving to tab 2 before any reply: tabs 1 to 3 start together, and none cancels another's request.
		ActivityController<Installer> swiped = Robolectric.buildActivity(Installer.class).create();
		((ViewPager) swiped.get().findViewById(R.id.pager)).setCurrentItem(2);
		// The pager was moved to page 2 between create and start, before any reply could arrive.
		swiped.start().postCreate(null).resume().visible();
		View more = featuredTab(swiped.get(), 1), news = featuredTab(swiped.get(), 2);
		waitFor(() -> more.findViewById(android.R.id.progress).getVisibility() == View.GONE
				&& news.findViewById(android.R.id.progress).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("org.t.one", "org.t.three"), packages(((ListView) more.findViewById(android.R.id.list)).getAdapter()));
		assertEquals(Arrays.asList("org.t.four"), packages(((ListView) news.findViewById(android.R.id.list)).getAdapter()));

		// With the server stopped, a fresh Installer's request fails: the list ends empty and the
		// empty view shows no text.
		server.stop();
		View failed = featuredTab(Robolectric.buildActivity(Installer.class).setup().get(), 1);
		waitFor(() -> failed.findViewById(android.R.id.progress).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) failed.findViewById(android.R.id.list)).getAdapter().getCount());
		assertEquals("", ((TextView) failed.findViewById(android.R.id.empty)).getText().toString());
	}

	@Test
	public void updaterListsInstalledAppsWithNewerVersionRefreshesAndShowsUpToDateAndError() throws Exception {
		// Catalog versions compared with installed ones: old is 2 against 1, same is 3 against 3,
		// newer is 2 against 5. late is installed later, and absent is never installed.
		Backend server = serve(entry("org.t.old", "more", 2), entry("org.t.same", "more", 3),
				entry("org.t.newer", "more", 2), entry("org.t.late", "more", 4), entry("org.t.absent", "more", 9));
		install("org.t.old", 1);
		install("org.t.same", 3);
		install("org.t.newer", 5);
		Activity updater = Robolectric.buildActivity(Updater.class).setup().get();
		ListView list = updater.findViewById(android.R.id.list);
		TextView empty = updater.findViewById(android.R.id.empty);
		// With false nothing is pressed; the helper only waits for the load the screen starts by
		// itself.
		refreshed(updater, false);
		// Only old has a catalog version above its installed version.
		assertEquals(Arrays.asList("org.t.old"), packages(list.getAdapter()));
		// Clicking the row's size view opens the store page of that row's package.
		list.getAdapter().getView(0, null, list).findViewById(R.id.size).performClick();
		assertEquals("market://details?id=org.t.old", shadowOf(updater).getNextStartedActivity().getDataString());

		// Refresh hashes the installed packages again.
		install("org.t.late", 1);
		// late now counts too, at installed version 1 against catalog version 4, and it follows
		// old in the list.
		refreshed(updater, true);
		assertEquals(Arrays.asList("org.t.old", "org.t.late"), packages(list.getAdapter()));

		// With both updatable packages removed, the list empties and the empty view says the apps
		// are up to date.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("org.t.old");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("org.t.late");
		refreshed(updater, true);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.up_to_date), empty.getText().toString());

		// A failed request also empties the list, but the empty view shows the no-items text
		// instead.
		server.stop();
		refreshed(updater, true);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_items_to_show), empty.getText().toString());
	}

	private Backend serve(String... entries) throws Exception {
		File catalog = tmp.newFile("catalog.json");
		// The entries are joined into one JSON array, which becomes the catalog file the backend
		// is started with.
		Files.write(catalog.toPath(), ("[" + String.join(",", entries) + "]").getBytes(StandardCharsets.UTF_8));
		Backend server = Backend.start(catalog, 0);
		// commit() writes at once, so the URL is stored before the next activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("backend", server.url()).commit();
		return server;
	}

	private static String entry(String pkg, String category, int version) {
		// %1$s reuses the package name for title and description without moving the ordinary
		// index, so the next %s takes the category and %d the version. For example,
		// entry("org.t.one", "more", 1) gives the title "T org.t.one".
		return String.format("{\"packageName\":\"%s\",\"title\":\"T %1$s\",\"description\":\"D %1$s\",\"icon\":\"none.png\","
				+ "\"button\":\"Get\",\"category\":\"%s\",\"version\":%d,\"changelog\":\"<b>new</b>\",\"size\":1000}",
				pkg, category, version);
	}

	private void install(String pkg, int version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// Only Robolectric's package manager learns of the package; no file is installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static View featuredTab(Activity installer, int page) {
		// Idling first lets the pager attach its fragments; the tag is the one
		// FragmentPagerAdapter gives its page fragments.
		shadowOf(Looper.getMainLooper()).idle();
		return installer.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
	}

	private static void refreshed(Activity updater, boolean click) throws InterruptedException {
		// With click false nothing is pressed, so the helper only waits for the load that is
		// already running.
		if (click)
			updater.findViewById(R.id.refresh).performClick();
		waitFor(() -> updater.findViewById(android.R.id.progress).getVisibility() == View.GONE);
	}

	private static List<String> packages(ListAdapter adapter) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Featured lists hold FeaturedItem and the Updater list holds AppInfoItem; any other
			// item type fails the cast.
			names.add(item instanceof FeaturedItem ? ((FeaturedItem) item).packageName : ((AppInfoItem) item).packageName);
		}
		return names;
	}

	/** Volley and the loader work on their own threads and deliver on the main looper. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The loop runs up to 500 rounds of a main looper idle plus a 20 ms sleep, about ten
		// seconds, before the final assertion fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
