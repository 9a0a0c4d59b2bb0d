/*
 * Builds a tiny APK with the aapt command, then reads it back through ApkUtils and XmlDecoder. The
 * manifest points its label and icon at resources, and default and French strings plus mdpi and
 * hdpi icons give the readers two locales and two densities. The resource ids come from the R.java
 * that aapt writes. The same calls then run on a copy with every entry cut to 100 bytes: the
 * loaders return empty results, while the decoder throws.
 */
package com.bramenex.ApkInstaller.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import apk.util.ApkUtils;

import com.bramenex.ApkInstaller.model.AppLabel;
import com.bramenex.ApkInstaller.model.ConfigEntry;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Builds a small APK with aapt and reads its label, icon paths and manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the reader needs none of the app's start-up
@GraphicsMode(GraphicsMode.Mode.LEGACY) // no native graphics needed to decode the icon
public class ApkResourceReaderTest {
	private static final String PKG = "com.example.t";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsLabelIconAndManifest() throws Exception {
		File dir = tmp.getRoot();
		write(dir, "AndroidManifest.xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"" + PKG + "\"><application android:label=\"@string/app_name\" android:icon=\"@drawable/icon\">"
				+ "<activity android:name=\".Main\"/></application></manifest>");
		write(dir, "res/values/strings.xml", "<resources><string name=\"app_name\">Hello</string></resources>");
		write(dir, "res/values-fr/strings.xml", "<resources><string name=\"app_name\">Bonjour</string></resources>");
		// Two 2x2 PNGs, one per density; the paths asserted below show that aapt files them under
		// -v4 folders.
		for (String d : new String[]{"mdpi", "hdpi"}) {
			new File(dir, "res/drawable-" + d).mkdirs();
			ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "res/drawable-" + d + "/icon.png"));
		}
		String apk = dir + "/t.apk";
		// Needs aapt on the PATH and the framework resources at the given path; -J writes R.java
		// into dir, which is read next for the ids.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-J", dir.getPath(), "-F", apk).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		String r = new String(Files.readAllBytes(new File(dir, "R.java").toPath()));
		int label = id(r, "app_name");
		int icon = id(r, "icon");

		// The digest arguments are the locale's language and country bytes, as ApkInfoLoader passes them.
		ConfigEntry fr = ApkUtils.loadAppResources(apk, PKG, label, icon, "fr".getBytes(), "FR".getBytes());
		assertEquals("Hello", fr.defaultLabel);
		assertEquals("Bonjour", fr.label);
		// iconPaths is keyed by density: 240 for hdpi and 160 for mdpi.
		assertEquals("res/drawable-hdpi-v4/icon.png", fr.iconPaths.get(240));
		assertEquals("res/drawable-mdpi-v4/icon.png", fr.iconPaths.get(160));
		// There are no English strings, so only the default label is found and label stays null.
		ConfigEntry en = ApkUtils.loadAppResources(apk, PKG, label, icon, "en".getBytes(), "US".getBytes());
		assertEquals("Hello", en.defaultLabel);
		assertNull(en.label);
		// With no label id the label comes from the decoded manifest.
		assertEquals("@" + label, ApkUtils.loadAppResources(apk, PKG, 0, icon, null, null).defaultLabel);

		ApplicationInfo info = new ApplicationInfo();
		info.packageName = PKG;
		info.labelRes = label;
		info.icon = icon;
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// At density 320 an icon is still returned, though only 160 and 240 exist, and the label
		// follows the fr locale.
		AppLabel app = ApkUtils.loadAppLabelAndIconFromTable(apk, res, "fr".getBytes(), "FR".getBytes(), 320, info);
		assertEquals("Bonjour", app.label);
		assertNotNull(app.icon);

		byte[] manifest = ApkUtils.readZipEntries(apk, Arrays.asList("AndroidManifest.xml")).get("AndroidManifest.xml");
		// References come out as @ plus the decimal id, as the label attribute assert shows.
		String xml = XmlDecoder.decodeXml(manifest);
		assertTrue(xml, xml.contains(" xmlns:android=\"http://schemas.android.com/apk/res/android\""));
		assertTrue(xml, xml.contains(" package=\"" + PKG + "\""));
		assertTrue(xml, xml.contains("<application android:label=\"@" + label + "\""));
		assertTrue(xml, xml.contains("<activity android:name=\".Main\"/>"));

		// Damaged: a cut-off table and manifest take the callers' error paths.
		Map<String, byte[]> entries = ApkUtils.readZipEntries(apk, Arrays.asList("resources.arsc", "AndroidManifest.xml"));
		String bad = dir + "/bad.apk";
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bad))) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				// Only the first 100 bytes of each entry are written.
				zip.write(e.getValue(), 0, 100);
			}
		}
		ConfigEntry broken = ApkUtils.loadAppResources(bad, PKG, label, icon, "fr".getBytes(), "FR".getBytes());
		// The loaders report the damage as empty results rather than throwing; the decoder throws
		// on the same 100 bytes.
		assertTrue(broken.defaultLabel == null && broken.label == null && broken.iconPaths.isEmpty());
		AppLabel none = ApkUtils.loadAppLabelAndIconFromTable(bad, res, "fr".getBytes(), "FR".getBytes(), 320, info);
		assertTrue(none.label == null && none.icon == null);
		assertThrows(RuntimeException.class, () -> XmlDecoder.decodeXml(Arrays.copyOf(manifest, 100)));
	}

	private static void write(File dir, String path, String text) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static int id(String rJava, String name) {
		// The leading space keeps a name such as icon from matching the end of a longer one, and
		// Integer.decode reads the 0x prefix as hex.
		Matcher m = Pattern.compile(" " + name + "=(0x\\w+);").matcher(rJava);
		assertTrue(m.find());
		return Integer.decode(m.group(1));
	}
}
