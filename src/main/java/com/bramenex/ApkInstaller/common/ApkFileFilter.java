/*
 * Accepts directories and any name ending in ".apk" in any letter case, so a browser shows only
 * folders and APKs.
 */
package com.bramenex.ApkInstaller.common;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class ApkFileFilter implements FilenameFilter
{
	@Override
	public boolean accept(File dir, String name) {
		File file = new File(dir + File.separator + name);

		if (file.isDirectory()) {
			return true;
		} else if (name.toLowerCase(Locale.getDefault()).endsWith(".apk")) {
			return true;
		}

		return false;
	}
}
