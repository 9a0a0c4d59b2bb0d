/*
 * Holds the context, path and StatFs that each storage subclass fills in.
 */
package com.bramenex.ApkInstaller.common.storage;

import android.content.Context;
import android.os.StatFs;

public abstract class StorageInfo {
	protected Context context;
	protected StatFs statFs = null;
	protected String path = null;
}
