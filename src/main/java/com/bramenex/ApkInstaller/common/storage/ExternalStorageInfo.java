/*
 * Reports the primary external storage directory and its free space as display text, showing zero
 * when the storage is neither mounted nor mounted read-only.
 */
package com.bramenex.ApkInstaller.common.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.common.InstallerUtils;

public class ExternalStorageInfo extends StorageInfo {
	
	public String getAvailableSpaceText() {
        long availableSize = isStorageUnavailable() ? 0 : statFs.getAvailableBytes();
		return InstallerUtils.formatSize(availableSize);
	}
	
	public String getFreeSpaceMessage() {
		return context.getString(R.string.free_space, InstallerUtils.formatSize(isStorageUnavailable() ? 0 : statFs.getAvailableBytes()));
	}

	public boolean isStorageUnavailable() {
		String state = Environment.getExternalStorageState();
		return !(TextUtils.equals(state, Environment.MEDIA_MOUNTED) ||
				TextUtils.equals(state, Environment.MEDIA_MOUNTED_READ_ONLY));
	}
	
	public ExternalStorageInfo(Context context) {
		this.context = context;

        path = Environment.getExternalStorageDirectory().getPath();
        // StatFs takes its figures when it is built here, so the available bytes reflect this
        // moment for as long as this instance is used.
        statFs = new StatFs(path);
	}

	public String getPath() {
		return path;
    }
}
