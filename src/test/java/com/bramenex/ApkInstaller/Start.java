/*
 * Launches the app in Robolectric against a local backend fed from the catalog file under
 * stubs/backend. It waits a fixed time for the screen's background work, then prints every
 * visible, non-empty text of the window. The activity property picks another activity by its name
 * relative to the app package.
 */
package com.bramenex.ApkInstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program in Robolectric: App and the launcher activity (or -Dactivity=ui.Manager, any
 * activity of the manifest) as Android would, with the stand-in backend on 127.0.0.1, and prints
 * the texts the screen shows. Run: mvn -q test -Dtest=Start [-Dactivity=ui.Manager]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(new File("stubs/backend/catalog.json"), 0);
		Context app = RuntimeEnvironment.getApplication();
		// commit() stores the backend URL before the activity is built.
		app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("backend", backend.url()).commit();
		String name = System.getProperty("activity");
		Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, app.getPackageName() + "." + name);
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Lets the loaders, tasks and backend requests the screen starts come back.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(app.getClass().getName() + " / " + activity.getClass().getName() + " shows:");
		print(activity.getWindow().getDecorView());
		backend.stop();
	}

	private static void print(View view) {
		// A hidden view ends the walk for its whole subtree; texts print depth-first, in child
		// order.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i));
	}
}
