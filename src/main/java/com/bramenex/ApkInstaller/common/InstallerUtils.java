/*
 * Static helpers for the installer: device and storage lookups, reading the application label from
 * text manifest XML, formatting sizes, dates and bytes, wildcard matching, and launching system
 * broadcasts or Settings screens. Storage methods share one rule: the boolean "si" in the private
 * "prefs" preferences picks primary external storage (default true) or secondary storage from
 * ApkUtils. getAvailableStorage and getAppDirectory build on getStoragePath. The class keeps no
 * state, so calls need no order.
 */
package com.bramenex.ApkInstaller.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Xml;

import apk.util.ApkUtils;

import java.io.File;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class InstallerUtils {
	/**
	 * Joins SDK level, this app's version code and the device model; SDK 30 with version code 12
	 * gives "30;12/" followed by the model.
	 */
	public static String getDeviceInfo(Context ctx) {
		return String.format(
			"%d;%d/%s",
			Build.VERSION.SDK_INT,
			ApkUtils.getVersionCode(ctx.getPackageManager(), ctx.getPackageName()),
			Build.MODEL
		);
	}
	
	public static long getAvailableStorage(Context ctx) {
		String path = getStoragePath(ctx, false);

		// The storage root here has no app subfolder; an empty path, meaning secondary storage is
		// selected but none was found, reports 0 bytes.
		if (TextUtils.isEmpty(path)) {
			return 0;
		}

		StatFs fs = new StatFs(path);

		return fs.getAvailableBytes();
	}

	public static String parseAppLabel(String manifestXml) {
		String appLabel = null;

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(manifestXml));
			// nextTag moves to the root start tag; the loop then reads the root's children.
			parser.nextTag();

			// Other children are consumed whole, so the first END_TAG at this level ends the loop;
			// once application is found its own children are walked here, so the loop stops at
			// application's end tag.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String name = parser.getName();

				if (name.equals("application")) {
					// Namespace processing is off, so the attribute keeps its "android:" prefix in
					// its name; the label stays null if no application element precedes the end or
					// parsing throws.
					appLabel = parser.getAttributeValue(null, "android:label");
				} else {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						throw new IllegalStateException();
					}

					// Skip the whole subtree of any other element
					int depth = 1;

					// Depth counts open tags; for <a><b/></a>, start a gives 1, start b 2, end b
					// 1, end a 0.
					while (depth != 0) {
						switch (parser.next()) {
						case XmlPullParser.END_TAG:
							depth--;
							break;
						case XmlPullParser.START_TAG:
							depth++;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// Ignore
		}

		return appLabel;
	}

	public static String getStoragePath(Context ctx, boolean isPathIncludeSubDir) {
		SharedPreferences pref = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		boolean isInternal = pref.getBoolean("si", true);

		// Default true, so with no saved choice the primary external storage root is used.
		if (isInternal) {
			String path = Environment.getExternalStorageDirectory().getPath();

			if (isPathIncludeSubDir) {
				return getAppDirectory(path);
			}

			return path;
		}

		String path = ApkUtils.getSecondaryStoragePath(ctx);

		if (TextUtils.isEmpty(path)) {
			// No secondary storage gives null, with or without the subfolder.
			return null;
		}
		
		if (isPathIncludeSubDir) {
			return getAppDirectory(path);
		}
		
		return path;
	}

	public static BitmapDrawable toBitmapDrawable(Resources res, Drawable drawable)
	{
		// Uses the drawable's intrinsic size; createBitmap throws when width or height is not
		// positive, as for drawables that report -1.
		Bitmap bitmap =
			Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return new BitmapDrawable(res, bitmap);
	}

	/**
	 * Picks the largest unit the size reaches, with one decimal: 500 gives "500.0 Bytes", 1536
	 * gives "1.5 KB"; negative sizes fall into Bytes.
	 */
	public static String formatSize(long size)
	{
		String formatted = null;
		DecimalFormat decimalFormat = new DecimalFormat("#0.0");

		if (size < 1024) {
			formatted = decimalFormat.format(size) + " Bytes";
		} else if (size < 1024 * 1024) {
			formatted = decimalFormat.format(size / 1024d) + " KB";
		} else if (size < 1024 * 1024 * 1024) {
			formatted = decimalFormat.format(size / (1024d * 1024d)) + " MB";
		} else {
			formatted = decimalFormat.format(size / (1024d * 1024d * 1024d)) + " GB";
		}

		return formatted;
	}

	/**
	 * getBestDateTimePattern needs API 18; isUseFormat picks the locale's best order for weekday,
	 * day, month, year and 24-hour time, else a fixed pattern, both in default locale and time
	 * zone.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static String formatDate(long datetime, boolean isUseFormat)
	{
		if (isUseFormat) {
			String bestPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EdMMMyyyyHHmmss");
			return DateFormat.format(bestPattern, datetime).toString();
		} else {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, MMM d yyyy, HH:mm:ss", Locale.getDefault());
			Date date = new Date(datetime);
			return simpleDateFormat.format(date);
		}
	}

	public static String getAppDirectory(String storagePath)
	{
		// "/storage/emulated/0" becomes "/storage/emulated/0/APKInstaller/", always with a
		// trailing separator.
		return new StringBuilder(storagePath).append(File.separatorChar).append("APKInstaller")
			.append(File.separatorChar).toString();
	}

	public static String toHex(byte buf[])
	{
		StringBuffer strbuf = new StringBuffer();

		for (int i = 0; i < buf.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so byte
			// 0x0a gives "10a" then "0a", and -1 gives "ff".
			strbuf.append(Integer.toString((buf[i] & 0xff) + 0x100, 16).substring(1));
		}

		return strbuf.toString();
	}
	
	public static void scanFile(Context ctx, String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From Nougat a content URI from FileProvider with the package name as authority is
            // used; earlier a file URI. Any failure is only printed.
            intent.setData(
				ApkUtils.isAtLeastNougat() ? FileProvider.getUriForFile(ctx, ctx.getPackageName(), new File(path)) : Uri.fromFile(new File(path))
			);
            ctx.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * In pattern, '*' matches any run including an empty one, and '?' matches exactly one
	 * character. For example, "*.apk" matches "a.apk".
	 */
	public static boolean matchWildcard(String pattern, String text) {
		int patternLength = pattern.length();
		int textLength = text.length();
		int patternIndex, textIndex;
		char c;

		for (patternIndex = 0, textIndex = 0; patternIndex < patternLength; patternIndex++) {
			c = pattern.charAt(patternIndex);

			switch (c) {
			case '*':
				// Tries the rest of the pattern at every remaining text position; "*.apk" on
				// "a.apk" fails at 0 and matches ".apk" at 1.
				for (; textIndex < textLength; textIndex++) {
					if (matchWildcard(pattern.substring(patternIndex + 1), text.substring(textIndex))) {
						return true;
					}
				}

				// With no match the loop leaves textIndex at textLength, so the rest of the
				// pattern must match empty text; "a*" on "a" returns true.
				break;
			case '?':
				textIndex++;
				// '?' needs one remaining character; textIndex beyond textLength means none was left.
				if (textIndex > textLength) {
					return false;
				}

				break;
			default:
				if (textIndex >= textLength || c != text.charAt(textIndex)) {
					return false;
				}

				textIndex++;
				break;
			}
		}

		// The whole pattern is used; the match holds only if the text is used up too.
		return (textIndex == textLength);
	}

	public static boolean isNetworkConnected(Context ctx)
	{
		final ConnectivityManager cm =
			(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network reports false.
		return (ni != null && ni.isConnected());
	}
	
	public static void openAppOpsSettings(Context ctx) {
		try {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.Settings");
			// NEW_TASK lets a non-activity context start the screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "com.android.settings.applications.AppOpsSummary");
			// Opens the app ops summary inside Settings by explicit class; any failure, such as no
			// such activity, is ignored.
			ctx.startActivity(intent);
		} catch (Exception e) {}
	}
	
	public static void openAdvancedAppsSettings(Context ctx) {
		try {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.Settings$AdvancedAppsActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Same explicit-class launch for the advanced apps screen, with failures ignored.
			ctx.startActivity(intent);
		} catch (Exception e) {}
	}
}
