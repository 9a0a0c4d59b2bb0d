/*
 * Reads the label and icon of an APK file on disk without installing it, and wraps them with the
 * file's size and date into a FileItem. On Oreo and later the constructor captures the primary
 * locale and screen density once, and each load call passes them to ApkUtils so the resource table
 * lookup can pick matching strings and icon density; older releases take a separate ApkUtils path
 * that does not use them. Each icon found by loadAppInfo is also stored in the app-wide bitmap
 * cache under the file path.
 */
package com.bramenex.ApkInstaller.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.LocaleList;
import android.text.format.Formatter;

import apk.util.ApkUtils;

import com.bramenex.ApkInstaller.App;
import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.model.AppLabel;
import com.bramenex.ApkInstaller.model.FileItem;

import java.io.File;

public class ApkInfoLoader {

    Context context;
    PackageManager packageManager;
    Resources resources;

    /**
     * Primary locale language and country as bytes; they stay null before Oreo or when the locale
     * list is empty.
     */
    private byte[] languageBytes;
    private byte[] countryBytes;
    /**
     * Screen density in dpi; left at 0 before Oreo.
     */
    private int densityDpi;

    public ApkInfoLoader(Context context){
        this.context=context;
        packageManager=context.getPackageManager();
        resources = context.getResources();
        if(ApkUtils.isAtLeastOreo()){
            Configuration configuration = resources.getConfiguration();
            densityDpi = configuration.densityDpi;
            LocaleList locales = configuration.getLocales();
            if(locales.size()>0){
                languageBytes = locales.get(0).getLanguage().getBytes();
                countryBytes = locales.get(0).getCountry().getBytes();
            }
        }
    }

    /**
     * Returns null when the package manager cannot parse the archive or when any later step
     * throws; otherwise a FileItem whose label falls back to "N/A".
     */
    public FileItem loadAppInfo(String filePath, boolean onSd){
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if(packageInfo==null) return null;
        try {
            CharSequence label=null;
            Drawable icon=null;
            if(ApkUtils.isAtLeastOreo()){
                AppLabel appLabel=ApkUtils.loadAppLabelAndIconFromTable(filePath,resources,languageBytes,countryBytes,densityDpi,packageInfo.applicationInfo);
                label=appLabel.label;
                icon=appLabel.icon;
            } else {
                AppLabel appLabel=ApkUtils.loadAppLabelAndIcon(filePath,resources,packageInfo.applicationInfo);
                if(appLabel!=null){
                    label=appLabel.label;
                    icon=appLabel.icon;
                }
            }
            // Vector, adaptive and other non-bitmap icons become bitmaps because the cache call
            // below casts to BitmapDrawable.
            if(icon!=null && !(icon instanceof BitmapDrawable)){
                icon= InstallerUtils.toBitmapDrawable(resources, icon);
            }
            if(icon!=null){
                // The cached copy is keyed by filePath, so a later lookup has to use the exact
                // same path string.
                App.cacheBitmap(filePath, (BitmapDrawable) icon);
            }
            File file=new File(filePath);
            return new FileItem(false, packageInfo.packageName, label!=null?label.toString():"N/A", filePath, Formatter.formatFileSize(context,file.length()), file.lastModified(), file.length(), onSd, false);
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Unlike loadAppInfo, an archive the package manager cannot parse yields null, while an
     * exception during icon loading yields defaultIcon.
     */
    public Drawable loadIcon(Drawable defaultIcon, String filePath){
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if(packageInfo==null) return null;
        try {
            AppLabel appLabel;
            if(ApkUtils.isAtLeastOreo()){
                appLabel=ApkUtils.loadAppLabelAndIconFromTable(filePath,resources,languageBytes,countryBytes,densityDpi,packageInfo.applicationInfo);
                return appLabel.icon;
            } else {
                appLabel=ApkUtils.loadAppLabelAndIcon(filePath,resources,packageInfo.applicationInfo);
                return appLabel==null?null:appLabel.icon;
            }
        } catch (Exception e){
            return defaultIcon;
        }
    }

}
