package com.bramenex.ApkInstaller.provider;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

public class ModuleFinder {
	/**
	 * Returns the child entry named "APKInstaller" under the given uri, or null if there is none.
	 */
	public static DocumentFile findInstallerModule(Context context, Uri uri) {
		for (DocumentFile child : DocumentFile.fromTreeUri(context, uri).listFiles()) {
			// isEmpty rules out null before equals; the first match returns, later ones are
			// ignored.
			if ((!TextUtils.isEmpty(child.getName())) && (child.getName().equals("APKInstaller")))
				return child;
		}
		return null;
	}
}
