/*
 * Produces two rows for a package: a SHA-1 digest of its signing certificate and an MD5 digest of
 * its APK file. For an APK file the certificate comes from the JarFile's AndroidManifest.xml
 * entry; for an installed package it comes from the first signature PackageManager returns. The
 * signature row is added even when its value is null, while an empty MD5 value is replaced by the
 * localized "none" string.
 */
package com.bramenex.ApkInstaller.ui.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.model.NamePair;

import apk.util.ApkUtils;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignatureLoader extends AsyncTaskLoader<List<NamePair>> {
    PackageManager packageManager;
    Context context;
    boolean fromArchive;
    String packagePath;

    public SignatureLoader(Context context, boolean fromArchive, String packagePath) {
        super(context);
        this.context = context;
        packageManager = context.getPackageManager();
        this.fromArchive = fromArchive;
        this.packagePath = packagePath;
    }

    @Override
    public List<NamePair> loadInBackground() {
        List<NamePair> sources = new ArrayList<>();
        String signatureLabel =  context.getString(R.string.sha1_signature);
        String signature = null;
        if(fromArchive) {
            String apk = packagePath;
            JarFile apkJar = null;
            try {
                apkJar = new JarFile(apk);
                // Only the AndroidManifest.xml entry is checked; an archive without it leaves
                // signature null.
                JarEntry manifest = (JarEntry) apkJar.getEntry("AndroidManifest.xml");
                if (manifest != null) {
                    // The entry must be read fully before its certificates are available
                    InputStream is = apkJar.getInputStream(manifest);
                    // The buffer only drains the stream; its contents are discarded.
                    byte[] bytes = new byte[2048];
                    while (is.read(bytes, 0, bytes.length) != -1) ;
                    is.close();
                    // getCertificates returns null for an unsigned entry, leaving signature null;
                    // otherwise only the first certificate is digested.
                    if (manifest.getCertificates() != null && manifest.getCertificates().length != 0) {
                        Certificate certificate = manifest.getCertificates()[0];
                        apkJar.close();
                        signature = ApkUtils.digestHex(certificate.getEncoded(), "SHA-1");
                    } else
                        apkJar.close();
                } else
                    apkJar.close();
            } catch (Exception e) {
                // A corrupt archive throws while reading; closing the file closes its streams too.
                try {
                    if (apkJar != null)
                        apkJar.close();
                } catch (Exception ignored) {
                }
            }
        }
        else {
            String packageName = packagePath;
            try {
                PackageInfo signInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                // Only signatures[0] is digested; any throw here, including from an empty
                // signatures array, leaves signature null.
                signature = ApkUtils.digestHex(signInfo.signatures[0].toByteArray(), "SHA-1");
            } catch (Exception e) {

            }
        }

        sources.add(new NamePair(signatureLabel, signature));
        String md5Label = context.getString(R.string.apk_md5);
        String apkMd5 = null;
        if(fromArchive) {
            // md5Hex takes a file path; for an installed package the path used is the sourceDir
            // read below.
            apkMd5 = ApkUtils.md5Hex(packagePath);
            if(TextUtils.isEmpty(apkMd5)) apkMd5 = context.getString(R.string.none);
        }
        else {
            String packageName = packagePath;
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                // A NameNotFoundException leaves apkMd5 null, which the check after the catch
                // turns into "none".
                if(applicationInfo != null)
                    apkMd5 = ApkUtils.md5Hex(applicationInfo.sourceDir);
            } catch (PackageManager.NameNotFoundException e) {

            }
            if(TextUtils.isEmpty(apkMd5)) apkMd5 = context.getString(R.string.none);
        }

        sources.add(new NamePair(md5Label, apkMd5));
        return sources;
    }

    @Override
    protected void onStartLoading() {
        // Starts a new background load every time loading starts, so both digests are computed
        // again.
        forceLoad();
    }
}
