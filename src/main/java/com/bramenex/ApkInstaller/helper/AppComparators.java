/*
 * Supplies orderings for the app's lists: shared instances for component levels, component groups,
 * components and permissions, plus comparator classes for file items, app info items, APK entries
 * and app details. Most of the classes take a direction factor that multiplies the base result, so
 * 1 keeps ascending order and -1 reverses it. Numeric keys are compared with explicit less-than
 * and equality tests, and text keys with a java.text.Collator for the default locale. The four
 * FileItem classes whose names begin with FlagThen put non-directories before directories, then
 * apply their own secondary key.
 */
package com.bramenex.ApkInstaller.helper;

import com.bramenex.ApkInstaller.model.AppDetail;
import com.bramenex.ApkInstaller.model.AppInfoItem;
import com.bramenex.ApkInstaller.model.ApkEntry;
import com.bramenex.ApkInstaller.model.CodeEntry;
import com.bramenex.ApkInstaller.model.DetailedState;
import com.bramenex.ApkInstaller.model.FileItem;
import com.bramenex.ApkInstaller.model.PermissionEntry;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

public class AppComparators {
    public static final Comparator<CodeEntry> levelOrder = new Comparator<CodeEntry>() {
        @Override
        public int compare(CodeEntry codeEntry, CodeEntry t1) {
            // Compares by level, ascending. It uses explicit comparisons rather than subtraction,
            // so large values cannot overflow the result.
            return codeEntry.level < t1.level ? -1 : codeEntry.level > t1.level ? 1 : 0;
        }
    };
    /**
     * Orders groups by the level of each group's first element only, so every list passed in must
     * be non-empty; get(0) on an empty list throws IndexOutOfBoundsException. Groups built by
     * ComponentLoader hold one level each, so the first element stands for the whole group.
     */
    public static final Comparator<List<DetailedState>> groupOrder = new Comparator<List<DetailedState>>() {
        @Override
        public int compare(List<DetailedState> aList, List<DetailedState> bList) {
            return aList.get(0).level < bList.get(0).level ? -1 : aList.get(0).level > bList.get(0).level? 1 : 0;
        }
    };
    /**
     * Example: an exported activity that is not in the launcher sorts after a non-exported
     * launcher one, because the launcher test is decided before the exported test is reached.
     */
    public static final Comparator<DetailedState> componentOrder = new Comparator<DetailedState>() {
        // Collator.getInstance reads the default locale once, when this instance is created during
        // class initialisation, so later locale changes do not affect this ordering.
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(DetailedState component, DetailedState t1) {
            // Launcher entries sort first, then those with the DEFAULT category, then exported
            // ones. Remaining ties are broken by locale-aware collation of className, which must
            // be non-null for Collator.compare.
            if(component.inLauncher != t1.inLauncher)
                return component.inLauncher ? -1 : 1;
            else if(component.hasDefaultCategory != t1.hasDefaultCategory)
                return component.hasDefaultCategory ? -1 : 1;
            else if(component.exported != t1.exported)
                return component.exported ? -1 : 1;
            else
                return collator.compare(component.className, t1.className);
        }
    };

    /**
     * Example: risk levels 2 and 3 give -1 without consulting names; only equal levels fall
     * through to the collator.
     */
    public static final Comparator<PermissionEntry> riskOrder = new Comparator<PermissionEntry>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(PermissionEntry entry, PermissionEntry t1) {
            // Sorts by risk level ascending; entries of the same level by collated name.
            return entry.riskLevel == t1.riskLevel ? collator.compare(entry.name, t1.name) : entry.riskLevel > t1.riskLevel ? 1 : -1;
        }
    };

    // Flagged items (directories) sort after unflagged ones, then by update time ascending
    public static final class FlagThenTimeComparator implements Comparator<FileItem> {
        public FlagThenTimeComparator() {
        }

        @Override
        public int compare(FileItem fileItem, FileItem t1) {
            int result;
            // result is 1 when only the first item is a directory and -1 when only the second is,
            // so a file compared with a directory gives -1 and the file goes first.
            if(fileItem.directory == t1.directory)
                result = 0;
            else if(fileItem.directory)
                result = 1;
            else
                result = -1;
            // Equal flags fall through to lastUpdateTime. The equality test comes first, so identical
            // times give 0.
            return result != 0 ? result : fileItem.lastUpdateTime == t1.lastUpdateTime ? 0 : (fileItem.lastUpdateTime < t1.lastUpdateTime ? -1 : 1);
        }
    }

    // Flagged items sort after unflagged ones, then by size descending
    public static final class FlagThenSizeDescendingComparator implements Comparator<FileItem> {
        public FlagThenSizeDescendingComparator() {
        }

        /**
         * Example: two files of 100 and 200 bytes give -1 from the length test, which is negated
         * to 1, so the 200-byte file sorts first.
         */
        @Override
        public int compare(FileItem fileItem, FileItem t1) {
            int result;
            if(fileItem.directory == t1.directory)
                result = 0;
            else if(fileItem.directory)
                result = 1;
            else
                result = -1;
            // Only the length part is negated, so length order is reversed while unflagged items
            // still come first.
            return result != 0 ? result : (fileItem.length == t1.length ? 0 : (fileItem.length < t1.length ? -1 : 1)) * -1;
        }
    }

    /**
     * Ties on the directory flag go to locale-aware order of label, but the flag is decided first,
     * so a directory labelled "a" still sorts after a file labelled "z".
     */
    public static final class FlagThenLabelComparator implements Comparator<FileItem> {

        private final Collator collator;

        public FlagThenLabelComparator() {
            collator = Collator.getInstance();
        }
        @Override
        public int compare(FileItem fileItem, FileItem t1) {
            int result;
            if(fileItem.directory == t1.directory)
                result = 0;
            else if(fileItem.directory)
                result = 1;
            else
                result = -1;
            return result != 0 ? result : collator.compare(fileItem.label, t1.label);
        }
    }

    /**
     * Same ordering as FlagThenLabelComparator, except that ties on the directory flag are broken
     * by displayName instead of label.
     */
    public static final class FlagThenNameComparator implements Comparator<FileItem> {

        private final Collator collator;

        public FlagThenNameComparator() {
            collator = Collator.getInstance();
        }
        @Override
        public int compare(FileItem fileItem, FileItem t1) {
            int result;
            if(fileItem.directory == t1.directory)
                result = 0;
            else if(fileItem.directory)
                result = 1;
            else
                result = -1;
            return result != 0 ? result : collator.compare(fileItem.displayName, t1.displayName);
        }
    }

    public static final class AppInfoNameComparator implements Comparator<AppInfoItem> {

        private final Collator collator = Collator.getInstance();
        /**
         * Multiplier for the collator result; the constructor always replaces it, so the initial 1
         * never takes effect.
         */
        int direction = 1;
        @Override
        public int compare(AppInfoItem appDetail, AppInfoItem t1) {
            // A negative collator result times a direction of -1 becomes positive, so with -1 the
            // list runs from last to first in name order.
            return collator.compare(appDetail.name, t1.name) * direction;
        }
        public AppInfoNameComparator(int direction) {
            this.direction = direction;
        }
    }

    public static final class AppInfoRankComparator implements Comparator<AppInfoItem> {
        int direction = 1;
        /**
         * Equal ranks give 0 for either direction, so a stable sort such as Collections.sort keeps
         * their input order.
         */
        @Override
        public int compare(AppInfoItem appDetail, AppInfoItem t1) {
            // Orders by rank, which AppUpdateItem sets to the update size.
            return (appDetail.rank == t1.rank ? 0 : (appDetail.rank < t1.rank ? -1 : 1)) * direction;
        }
        public AppInfoRankComparator(int direction) {
            this.direction = direction;
        }
    }

    /**
     * Same shape as AppInfoNameComparator, keyed on title instead of name.
     */
    public static final class AppInfoTitleComparator implements Comparator<AppInfoItem> {
        private final Collator collator = Collator.getInstance();
        int direction = 1;
        @Override
        public int compare(AppInfoItem appDetail, AppInfoItem t1) {
            return collator.compare(appDetail.title, t1.title) * direction;
        }
        public AppInfoTitleComparator(int direction) {
            this.direction = direction;
        }
    }

    /**
     * Same shape as AppInfoNameComparator, keyed on subtitle instead of name.
     */
    public static final class AppInfoSubtitleComparator implements Comparator<AppInfoItem> {
        private final Collator collator = Collator.getInstance();
        int direction = 1;
        @Override
        public int compare(AppInfoItem appDetail, AppInfoItem t1) {
            return collator.compare(appDetail.subtitle, t1.subtitle) * direction;
        }
        public AppInfoSubtitleComparator(int direction) {
            this.direction = direction;
        }
    }

    public static final class UpdateTimeComparator implements Comparator<ApkEntry> {
        int direction = 1;

        @Override
        public int compare(ApkEntry apkEntry, ApkEntry t1) {
            // Orders by lastUpdateTime; a direction of -1 puts the newest first.
            return (apkEntry.lastUpdateTime == t1.lastUpdateTime ? 0 : apkEntry.lastUpdateTime < t1.lastUpdateTime? -1 : 1) * direction;
        }
        public UpdateTimeComparator(int direction) {
            this.direction = direction;
        }
    }

    public static final class SizeComparator implements Comparator<FileItem> {
        int direction = 1;

        @Override
        public int compare(FileItem fileItem, FileItem t1) {
            // Orders by length; a direction of -1 puts the largest first.
            return (fileItem.length == t1.length ? 0 : fileItem.length < t1.length? -1 : 1) * direction;
        }
        public SizeComparator(int direction) {
            this.direction = direction;
        }
    }

    public static final class TotalSizeComparator implements Comparator<AppDetail> {
        int direction = 1;

        @Override
        public int compare(AppDetail appDetail, AppDetail t1) {
            // The three sizes are summed into a long before comparing; example: code 10, data 20
            // and cache 5 total 35, which sorts before a total of 40 when direction is 1 and after
            // it when direction is -1.
            long totalSize = appDetail.codeSize + appDetail.dataSize + appDetail.cacheSize;
            long otherTotalSize = t1.codeSize + t1.dataSize + t1.cacheSize;
            return (totalSize == otherTotalSize ? 0 : (totalSize < otherTotalSize ? -1 : 1)) * direction;
        }
        public TotalSizeComparator(int direction) {
            this.direction = direction;
        }
    }

    public static final class AppNameComparator implements Comparator<ApkEntry> {

        private final Collator collator = Collator.getInstance();
        int direction = 1;
        @Override
        public int compare(ApkEntry apkEntry, ApkEntry t1) {
            return collator.compare(apkEntry.label, t1.label) * direction;
        }
        public AppNameComparator(int direction) {
            this.direction = direction;
        }
    }

    public static final class DisplayNameComparator implements Comparator<ApkEntry> {

        private final Collator collator = Collator.getInstance();
        int direction = 1;
        @Override
        public int compare(ApkEntry apkEntry, ApkEntry t1) {
            // displayName is preferred and label is used only when displayName is null; an empty
            // displayName is still used as it is, not replaced.
            String a = apkEntry.displayName != null ? apkEntry.displayName : apkEntry.label;
            String b = t1.displayName != null ? t1.displayName : t1.label;
            return collator.compare(a, b) * direction;
        }
        public DisplayNameComparator(int direction) {
            this.direction = direction;
        }
    }

}
