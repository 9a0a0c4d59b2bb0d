/*
 * Builds a small APK by writing a manifest and a strings resource into a source folder next to the
 * output file. It then runs aapt against the system's framework resources. The label goes through
 * the @string/app_name resource, so it ends up in the APK's resource table rather than in the
 * manifest.
 */
package com.bramenex.ApkInstaller;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Packages small real APK files with Debian's aapt, for the tests that list, read or copy APKs. */
public final class TestApks {

	private TestApks() {
	}

	/**
	 * Writes dir/name.apk for package pkg with the given version code and label; outside goes
	 * into the manifest (permissions), inside into its application element (components).
	 */
	public static File build(File dir, String name, String pkg, int versionCode, String label, String outside,
			String inside) throws Exception {
		File src = new File(dir, name + "-src");
		new File(src, "res/values").mkdirs();
		Files.write(new File(src, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionCode + ".0\">"
				+ "<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"28\"/>" + outside
				+ "<application android:label=\"@string/app_name\">" + inside + "</application></manifest>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(src, "res/values/strings.xml").toPath(),
				("<resources><string name=\"app_name\">" + label + "</string></resources>").getBytes(StandardCharsets.UTF_8));
		File apk = new File(dir, name + ".apk");
		// -f overwrites an existing APK, -M and -S name the sources, -I names the framework
		// resources to link against, and -F names the output file.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", src + "/AndroidManifest.xml", "-S", src + "/res",
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		// A non-zero exit code from aapt fails the calling test.
		assertEquals(0, aapt.waitFor());
		return apk;
	}
}
