/*
 * Builds the Manager's app list. It queries the installed applications, passes them through
 * manager.filterApps, creates one AppDetail per package, merges them into appData and sends
 * handler message 0. It then starts two threads that run at the same time and fill in the same
 * shared entries, which they find through itemsByPackage. One thread fills in storage sizes and
 * sends message 2 with size updates. The other fills in labels, storage flags and update dates,
 * sorts the list and sends message 3, then loads icons and sends message 4.
 */
package com.bramenex.ApkInstaller.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import apk.util.ApkUtils;
import com.bramenex.ApkInstaller.helper.StorageStatsHelper;
import com.bramenex.ApkInstaller.model.AppDetail;
import com.bramenex.ApkInstaller.model.ApkEntry;
import com.bramenex.ApkInstaller.model.StorageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class PackageLoadRunnable implements Runnable {
    final Manager manager;

    PackageLoadRunnable(Manager activity) {
        manager = activity;
    }

    @Override
    public void run() {
        final PackageManager packageManager = manager.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but whose data was
        // kept.
        List<ApplicationInfo> infoList = packageManager.getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES
                        | PackageManager.GET_META_DATA);
        infoList = manager.filterApps(infoList);
        // Held in a final local so both anonymous threads below can read the same filtered list.
        final List<ApplicationInfo> apps = infoList;
        final List<AppDetail> data = new ArrayList<>();

        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo info = apps.get(i);
            AppDetail detail = new AppDetail();
            detail.packageName = info.packageName;
            detail.systemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // appEnabled is assigned only for system apps; every other app keeps the default value
            // that AppDetail gives it.
            if (detail.systemApp) {
                detail.appEnabled = info.enabled;
            }
            data.add(detail);
        }

        // The merge happens before either thread starts, so their itemsByPackage lookups see the
        // new entries.
        manager.appData.mergeItems(data);
        // Send the message to populate the current apps list
        // 发送消息，填充当前应用列表
        manager.handler.sendEmptyMessage(0);

        // Query each package's storage size on a background thread
        // 在后台线程中查询每个包的存储大小
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Check if we're running on Android Oreo with Usage Stats permission
                // 检查我们是否在 Android Oreo 使用统计權限
                if (ApkUtils.isAtLeastOreo() &&
                        ApkUtils.hasUsageStatsPermission(manager)) {
                    StorageStatsHelper statsHelper = new StorageStatsHelper(manager);
                    StorageInfo storageInfo;
                    int total = apps.size();

                    for (int count = 0; count < total; count++) {
                        // Get app storage stats for package
                        // 获取包的应用存储统计信息
                        storageInfo = statsHelper.
                                queryStorageStats(apps.get(count).packageName);
                        AppDetail detail = manager.appData.itemsByPackage.get(apps.get(count).packageName);
                        // Packages without an entry in itemsByPackage get no size and no update
                        // message.
                        if (detail != null) {
                            detail.codeSize = storageInfo.appBytes;
                            detail.dataSize = storageInfo.dataBytes;
                            detail.cacheSize = storageInfo.cacheBytes;
                            // The size text is the sum of code, data and cache bytes, formatted
                            // for display.
                            detail.sizeText = Formatter.formatFileSize(manager,
                                    detail.codeSize + detail.dataSize +
                                            detail.cacheSize);
                            // Send notification to update ListView
                            // 发送通知更新ListView
                            manager.handler.sendMessage(manager.handler.obtainMessage(2, 0, 0));
                        }
                    }

                    int sortMode = manager.sortMode;
                    // Only in sort mode 2 is the list re-sorted after all sizes are in, with order
                    // -1. Message 2 then carries arg1 1 instead of 0.
                    if (sortMode == 2) {
                        // Resort the list
                        // 重新排序列表
                        manager.appData.sort(sortMode, -1);
                        // Send notification to update ListView
                        // 发送通知更新ListView
                        manager.handler.sendMessage(manager.handler.obtainMessage(2, 1, 0));
                    }
                } else {
                    // Request package sizes in segments of 16 packages
                    // 按每段 16 个包请求程式包大小
                    int start, total = apps.size();
                    // Ceiling division. For example, 40 packages give segmentCount 2, which the
                    // remainder raises to 3.
                    int segmentCount = total / 16;
                    if (segmentCount * 16 < total) {
                        segmentCount++;
                    }
                    for (int index = 0; index < segmentCount; index++) {
                        // Every segment holds 16 packages except possibly the last. For example,
                        // with 40 packages, index 2 gives 48 > 40, so its size is 40 - 32 = 8.
                        final int segmentSize = (index + 1) * 16 > total ?
                                total - index * 16 : 16;
                        // Mark the observer of the last segment as end
                        // indicator for handler
                        // 将最后一段的观察者标记为结束
                        // 处理程序的指示
                        final boolean last = (index == segmentCount - 1);

                        // One observer is created per segment. Only the final segment's observer
                        // carries last = true, which the handler uses as the end marker.
                        Manager.PackageSizeObserver sizeObserver = manager.new PackageSizeObserver(last, PackageLoadRunnable.this);

                        for (start = 0; start < segmentSize; start++) {
                            // index * 16 + start walks the list in order; for example, segment 1
                            // requests packages 16 to 31.
                            sizeObserver.requestPackageSize(apps.get(index *
                                    16 + start).packageName, packageManager);
                        }
                        // In sort mode 2, one refresh message is sent after each segment's
                        // requests have been issued.
                        if (manager.sortMode == 2) {
                            manager.handler.sendMessage(manager.handler.obtainMessage(2, 0, 0));
                        }
                    }
                }
            }
        }).start();

        // Load each package's label, storage flag and update date, then the icons
        // 获取程序包名称、存储标志和日期信息，然后加载图标
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApplicationInfo info;
                ApkEntry entry;
                AppDetail detail;
                CharSequence dateString;
                int total = apps.size();

                for (int i = 0; i < total; i++) {
                    info = apps.get(i);
                    entry = manager.appData.itemsByPackage.get(info.packageName);
                    if (entry != null) {
                        entry.label = info.loadLabel(packageManager).toString();
                        // Tests the flag bit exactly, so true means the app has
                        // FLAG_EXTERNAL_STORAGE set.
                        entry.onExternalStorage = (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) ==
                                ApplicationInfo.FLAG_EXTERNAL_STORAGE;
                        long lastUpdate;
                        try {
                            PackageInfo packageInfo = packageManager.
                                    getPackageInfo(info.packageName, 0);
                            lastUpdate = packageInfo.lastUpdateTime;
                        } catch (Exception ex) {
                            // If the package lookup fails, the time is -1, and that value is still
                            // formatted as a date below.
                            lastUpdate = -1L;
                        }
                        entry.lastUpdateTime = lastUpdate;
                        // Format date according to system locale setting
                        // 根据系统语言环境设置格式化日期
                        if (manager.initialized) {
                            dateString = DateFormat.format(
                                    DateFormat.getBestDateTimePattern(
                                            Locale.getDefault(), "EdMMMyyyy"), entry.lastUpdateTime);
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("E, MMM d yyyy", Locale.getDefault());
                            dateString = sdf.format(new Date(entry.lastUpdateTime));
                        }
                        entry.dateText = dateString.toString();
                    }
                }

                // Sort the list
                // 排序列表
                int order = 1;
                // Sort modes 2 and 3 sort with order -1; every other mode uses order 1.
                switch (manager.sortMode) {
                    case 2:
                    case 3:
                        order = -1;
                        break;
                }
                manager.appData.sort(manager.sortMode, order);
                // Message 3 is sent after sorting and before the icons are loaded, so the list can
                // show labels and dates first.
                manager.handler.sendMessage(manager.handler.obtainMessage(3, 1, 0));
                for (int i = 0; i < total; i++) {
                    info = apps.get(i);
                    // The icon is loaded even when no entry exists for the package; in that case
                    // it is simply dropped.
                    Drawable icon = info.loadIcon(packageManager);
                    detail = manager.appData.itemsByPackage.get(info.packageName);
                    if (detail != null) {
                        detail.icon = icon;
                    }
                }
                // Message 4 marks that every icon has been loaded.
                manager.handler.sendEmptyMessage(4);
            }
        }).start();
    }
}
