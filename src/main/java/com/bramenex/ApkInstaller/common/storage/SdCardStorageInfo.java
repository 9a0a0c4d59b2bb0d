/*
 * Reports the secondary storage path from ApkUtils and its free space as display text. When that
 * path is null or empty, no StatFs is made; isStorageUnavailable then reports true, and both texts
 * show zero.
 */
package com.bramenex.ApkInstaller.common.storage;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.common.InstallerUtils;

import apk.util.ApkUtils;

public class SdCardStorageInfo extends StorageInfo {
	
	public String getAvailableSpaceText() {
        long availableSize = isStorageUnavailable() ? 0 : statFs.getAvailableBytes();
		return InstallerUtils.formatSize(availableSize);
	}
	
	public String getFreeSpaceMessage() {
		return context.getString(R.string.free_space, InstallerUtils.formatSize(isStorageUnavailable() ? 0 : statFs.getAvailableBytes()));
	}
	
	public SdCardStorageInfo(Context context) {
		this.context = context;

        path = ApkUtils.getSecondaryStoragePath(context);
		if (!TextUtils.isEmpty(path)) {
            statFs = new StatFs(path);
		}
	}

	public String getPath() {
		return path;
	}

	public boolean isStorageUnavailable() {
		// statFs is the only flag for this state, and it is set only in the constructor.
		return statFs == null;
	}
}
