package com.bramenex.ApkInstaller.pkghash;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import apk.util.ApkUtils;
import com.bramenex.ApkInstaller.common.InstallerUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a SHA-1 fingerprint for the package name of every installed application.
 */
public class PackageHashLoader extends AsyncTaskLoader {
	Context context;

	public PackageHashLoader(Context context) {
		super(context);
		this.context = context;
	}

	public Object loadInBackground() {
		List hashes = new ArrayList();
		Iterator<ApplicationInfo> iterator = context.getPackageManager().getInstalledApplications(0).iterator();
		while (iterator.hasNext()) {
			ApplicationInfo info = iterator.next();
			byte[] nameBytes = info.packageName.getBytes();
			// NO_WRAP, so no line break ends up inside the hashed text.
			String combined = Base64.encodeToString(nameBytes, Base64.NO_WRAP).concat(ApkUtils.digestHex(nameBytes, "MD5"));
			// The last two characters of the combined string are dropped before hashing.
			String trimmed = combined.substring(0, combined.length() - 2);
			String hash = null;
			try {
				hash = InstallerUtils.toHex(MessageDigest.getInstance("SHA-1").digest(trimmed.getBytes()));
			} catch (Exception e) {
				// the entry stays null on failure
			}
			// A failed digest still adds null, keeping one entry per listed app, in list order.
			hashes.add(hash);
		}
		return hashes;
	}

	protected void onStartLoading() {
		forceLoad();
	}
}
