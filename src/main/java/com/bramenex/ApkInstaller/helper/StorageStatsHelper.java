/*
 * Reads an installed package's app, cache and data byte counts from StorageStatsManager, a system
 * service available from API 26.
 */
package com.bramenex.ApkInstaller.helper;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bramenex.ApkInstaller.model.StorageInfo;

public class StorageStatsHelper {

    PackageManager packageManager;
    StorageStatsManager storageStatsManager;

    public StorageStatsHelper(Context context){
        packageManager=context.getPackageManager();
        storageStatsManager=(StorageStatsManager)context.getSystemService(Context.STORAGE_STATS_SERVICE);
    }

    /**
     * Any failure, such as an unknown package or a refused stats query, returns the StorageInfo
     * with none of its byte fields assigned instead of throwing.
     */
    public StorageInfo queryStorageStats(String packageName){
        StorageInfo storageInfo=new StorageInfo();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
            if(applicationInfo!=null){
                // Stats are looked up by the app's storage volume UUID and uid, not by its package
                // name.
                StorageStats storageStats=storageStatsManager.queryStatsForUid(applicationInfo.storageUuid,applicationInfo.uid);
                storageInfo.appBytes=storageStats.getAppBytes();
                storageInfo.cacheBytes=storageStats.getCacheBytes();
                storageInfo.dataBytes=storageStats.getDataBytes();
            }
        } catch (Exception ignored){
        }
        return storageInfo;
    }

}
