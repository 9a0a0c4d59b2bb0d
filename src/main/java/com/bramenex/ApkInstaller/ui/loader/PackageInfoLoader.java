/*
 * Builds label/value rows of a package's basic facts, for an APK file when fromArchive is true and
 * for an installed package otherwise. packagePath holds a file path in the first case and a
 * package name in the second. Each row pairs a localized label with a value read from
 * PackageManager, from the file on disk or, for installed packages on Oreo and later with
 * usage-stats access, from StorageStatsHelper. Rows are appended in display order, and
 * onStartLoading triggers a fresh load each time loading starts.
 */
package com.bramenex.ApkInstaller.ui.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.helper.StorageStatsHelper;
import com.bramenex.ApkInstaller.model.NamePair;
import com.bramenex.ApkInstaller.model.StorageInfo;

import apk.util.ApkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageInfoLoader extends AsyncTaskLoader<List<NamePair>> {
    PackageManager packageManager;
    Context context;
    /**
     * longFormat is set to true in the constructor and is passed to every formatDate call.
     */
    boolean longFormat, fromArchive;
    String packagePath;

    public PackageInfoLoader(Context context, boolean fromArchive, String packagePath) {
        super(context);
        this.context = context;
        packageManager = context.getPackageManager();
        longFormat = true;
        this.fromArchive = fromArchive;
        this.packagePath = packagePath;
    }

    @Override
    public List<NamePair> loadInBackground() {
        // Returned even when empty, so the caller gets no rows rather than null when the archive
        // cannot be parsed or the package lookup fails.
        List<NamePair> sources = new ArrayList<>();
        if(fromArchive) {
            String apk = packagePath;
            // getPackageArchiveInfo returns null for a file it cannot parse, and in that case no
            // rows are added.
            PackageInfo pkgInfo = packageManager.getPackageArchiveInfo(apk, PackageManager.GET_PERMISSIONS);
            if (pkgInfo != null) {
                String packageName = pkgInfo.packageName;
                sources.add(new NamePair(context.getString(R.string.package_name), packageName));
                // version_formatter receives versionName first and versionCode second.
                String versionInfo = context.getString(R.string.version_formatter,
                        pkgInfo.versionName,
                        pkgInfo.versionCode
                );
                sources.add(new NamePair(context.getString(R.string.version_info), versionInfo));
                sources.add(new NamePair(context.getString(R.string.apk_location), apk));
                // An exception in this block skips the size and date rows that follow it, but the
                // SDK and shared-user rows below are still added.
                try {
                    File sourceFile = new File(apk);
                    String apkSize = InstallerUtils.formatSize(sourceFile.length());
                    sources.add(new NamePair(context.getString(R.string.apk_size), apkSize));
                    String lastModified = InstallerUtils.formatDate(sourceFile.lastModified(), longFormat);
                    sources.add(new NamePair(context.getString(R.string.last_modified), lastModified));
                }
                catch(Exception e) {}
                // SDK levels come from the archive's own manifest. ApplicationInfo.minSdkVersion
                // exists only from API 24, so the minimum row is added only on Nougat or later.
                if(ApkUtils.isAtLeastNougat())
                    sources.add(new NamePair(context.getString(R.string.minimum_api_level),
                            context.getString(R.string.api_level_info,
                                    pkgInfo.applicationInfo.minSdkVersion,
                                    ApkUtils.getAndroidVersionName(pkgInfo.applicationInfo.minSdkVersion)
                            )
                    ));
                // The target level row is added on every API level, unlike the minimum level row
                // above.
                int targetSdk = pkgInfo.applicationInfo.targetSdkVersion;
                sources.add(new NamePair(context.getString(R.string.target_api_level),
                        context.getString(R.string.api_level_info,
                                targetSdk,
                                ApkUtils.getAndroidVersionName(targetSdk)
                        )
                ));
                String sharedUserId = pkgInfo.sharedUserId;
                // A null or empty sharedUserId is shown as the localized "none" string.
                sharedUserId = TextUtils.isEmpty(sharedUserId) ? context.getString(R.string.none) : sharedUserId;
                sources.add(new NamePair(context.getString(R.string.shared_user_uid), sharedUserId));
            }
        }
        else {
            String packageName = packagePath;
            // One catch covers the whole installed-package branch, so a NameNotFoundException or
            // any later exception ends the list with only the rows added so far.
            try {
                PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                if (pkgInfo != null) {
                    sources.add(new NamePair(context.getString(R.string.package_name), pkgInfo.packageName));
                    String versionInfo = context.getString(R.string.version_formatter,
                            pkgInfo.versionName,
                            pkgInfo.versionCode
                    );
                    sources.add(new NamePair(context.getString(R.string.version_info), versionInfo));
                    // Flags 0 suffice: only sourceDir, dataDir, the SDK levels and uid are read
                    // from this object.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    String apk = applicationInfo.sourceDir;
                    sources.add(new NamePair(context.getString(R.string.apk_location), apk));
                    sources.add(new NamePair(context.getString(R.string.data_location), applicationInfo.dataDir));

                    // The size row measures the installed APK file at sourceDir.
                    File sourceFile = new File(apk);
                    String apkSize = InstallerUtils.formatSize(sourceFile.length());
                    sources.add(new NamePair(context.getString(R.string.apk_size), apkSize));
                    String firstInstalled = InstallerUtils.formatDate(pkgInfo.firstInstallTime, longFormat);
                    sources.add(new NamePair(context.getString(R.string.installation_date), firstInstalled));

                    // The last update row appears only when the two timestamps differ, that is,
                    // when the package was updated after its first install.
                    if(pkgInfo.firstInstallTime != pkgInfo.lastUpdateTime)
                        sources.add(new NamePair(context.getString(R.string.last_update),
                                InstallerUtils.formatDate(pkgInfo.lastUpdateTime, longFormat)));
                    if(ApkUtils.isAtLeastNougat())
                        sources.add(new NamePair(context.getString(R.string.minimum_api_level),
                                context.getString(R.string.api_level_info,
                                        applicationInfo.minSdkVersion,
                                        ApkUtils.getAndroidVersionName(applicationInfo.minSdkVersion)
                                )
                        ));

                    sources.add(new NamePair(context.getString(R.string.target_api_level),
                            context.getString(R.string.api_level_info,
                                    applicationInfo.targetSdkVersion,
                                    ApkUtils.getAndroidVersionName(applicationInfo.targetSdkVersion)
                            )
                    ));
                    sources.add(new NamePair(context.getString(R.string.uid), String.valueOf(applicationInfo.uid)));

                    String sharedUserId = pkgInfo.sharedUserId;
                    sharedUserId = TextUtils.isEmpty(sharedUserId) ? context.getString(R.string.none) : sharedUserId;
                    sources.add(new NamePair(context.getString(R.string.shared_user_uid), sharedUserId));

                    // Storage figures need API 26 and usage-stats access; without either, these
                    // three rows are left out. On this branch packagePath is the package name
                    // passed to the query.
                    if(ApkUtils.isAtLeastOreo() && ApkUtils.hasUsageStatsPermission(context)) {
                        StorageStatsHelper helper = new StorageStatsHelper(context);
                        StorageInfo storageInfo = helper.queryStorageStats(packagePath);
                        sources.add(new NamePair(context.getString(R.string.code_data), InstallerUtils.formatSize(storageInfo.appBytes)));
                        sources.add(new NamePair(context.getString(R.string.cache_data), InstallerUtils.formatSize(storageInfo.cacheBytes)));
                        sources.add(new NamePair(context.getString(R.string.user_data), InstallerUtils.formatSize(storageInfo.dataBytes)));
                    }
                }
            } catch (Exception e) {
            }
        }
        return sources;
    }

    /**
     * Starts a new background load every time loading starts; no earlier result is kept for reuse.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
