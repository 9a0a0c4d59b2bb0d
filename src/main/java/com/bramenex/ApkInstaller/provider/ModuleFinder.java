package com.bramenex.ApkInstaller.provider;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class ModuleFinder {
	/**
	 * Returns the child entry named "APKInstaller" under the given uri, or null if there is none.
	 */
	public static a.b.d.c.a_2 findInstallerModule(Context context, Uri uri) {
		for (a.b.d.c.a_2 child : a.b.d.c.a_2.a(context, uri).f()) {
			// isEmpty rules out null before equals; the first match returns, later ones are
			// ignored.
			if ((!TextUtils.isEmpty(child.c())) && (child.c().equals("APKInstaller")))
				return child;
		}
		return null;
	}
}
