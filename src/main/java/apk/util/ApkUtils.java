/*
 * Static helpers for an APK installer, with no fields and no state shared between calls. The main
 * path treats an APK as a zip. readZipEntries pulls out resources.arsc and the manifest, and
 * loadAppResources walks the parsed resource table to collect the app label and the icon path for
 * each density. loadAppLabelAndIconFromTable then picks one icon path, reads it with readZipEntry
 * and decodes it into a drawable. Other groups cover pull-parser manifest helpers, storage volumes
 * reached through reflection, intents for install, uninstall, share and launch, a preferences file
 * named prefs, argument checks, byte and Base64 utilities, hashing and ad bridge calls.
 */
package apk.util;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.LOLLIPOP;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import lib.res.ConfigSelector;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.helper.ComponentHelper.NamePair;
import com.bramenex.ApkInstaller.model.AppItem;
import com.bramenex.ApkInstaller.model.AppLabel;
import com.bramenex.ApkInstaller.model.ConfigEntry;
import com.bramenex.ApkInstaller.model.ConnectionEntry;
import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.common.IntentFilterFlags;
import com.bramenex.ApkInstaller.util.xml.XmlDecoder;
import com.bramenex.ApkInstaller.common.xml.chunk.BinaryXmlReader;
import com.bramenex.ApkInstaller.common.xml.chunk.ResourceChunk;
import com.bramenex.ApkInstaller.util.xml.arsc.ResourceTypeSpec;
import com.bramenex.ApkInstaller.util.xml.arsc.ResourceTypeConfig;
import com.bramenex.ApkInstaller.util.xml.arsc.ResourceEntryGroup;
import com.bramenex.ApkInstaller.util.xml.arsc.ResourceEntryGroup.ResourceEntryValue;
import com.bramenex.ApkInstaller.util.xml.arsc.ResourcePackage;
import com.bramenex.ApkInstaller.util.xml.arsc.ResourceTable;
import com.bramenex.ApkInstaller.common.xml.chunk.StringPoolChunk;
import com.bramenex.ApkInstaller.util.xml.arsc.ResourceValue;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.internal.zzbv;
import com.google.android.gms.internal.ads.a2;
import com.google.android.gms.internal.ads.cc0;
import com.google.android.gms.internal.ads.g50;
import com.google.android.gms.internal.ads.gl;
import com.google.android.gms.internal.ads.i50;
import com.google.android.gms.internal.ads.m40;
import com.google.android.gms.internal.ads.p10;
import com.google.android.gms.internal.ads.u2;
import com.google.android.gms.internal.ads.w40;
import com.google.android.gms.internal.ads.zzjj;
import com.google.common.base.Preconditions;

import app.stream.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every method is static and depends only on its arguments and platform services, so callers never
 * need an instance.
 */
public final class ApkUtils {

    /**
     * Reads resources.arsc and AndroidManifest.xml from the APK at apk and scans the resource
     * table for the label and icon ids, which are given as packed resource ids. Returns null when
     * the table has no chunks or its first chunk is not a ResourceTable. Any other exception,
     * including a missing zip entry, is swallowed and returns the ConfigEntry as filled so far,
     * which may be empty. languageBytes and countryBytes decide which non-default label
     * configurations count.
     */
    public static ConfigEntry loadAppResources(String apk,
                                               String packageName, int appLabelCode, int appIconCode, byte[] languageBytes, byte[] countryBytes) {
        // Created before the read so that the outer catch can still return whatever part of it was
        // filled.
        ConfigEntry configEntry = new ConfigEntry();
        try {
            // readZipEntries throws if either entry is missing, which jumps to the outer catch and
            // returns an empty ConfigEntry.
            Map<String, byte[]> zipEntries = readZipEntries(apk,
                    Arrays.asList("resources.arsc", "AndroidManifest.xml"));
            BinaryXmlReader reader = new BinaryXmlReader(zipEntries.get("resources.arsc"));
            List<ResourceChunk> chunks = reader.readChunks();
            if (chunks.isEmpty()) {

                return null;
            } else if (!(chunks.get(0) instanceof ResourceTable)) {
                return null;
            } else {
                ResourceTable table = (ResourceTable) chunks.get(0);
                Collection<ResourcePackage> packages = table.getPackages();
                // The table-level string pool resolves both the label and the icon values below.
                StringPoolChunk stringPool = table.getStringPool();
                // Resource ids pack package, type and entry as 0xPPTTEEEE. For a label id
                // 0x7f0b0021, the type is 0x0b (11) and the entry is 0x0021 (33). The package byte
                // is not compared here; the package is matched by name further down.
                int label_type = appLabelCode >> 16 & 255;
                int label_entry = appLabelCode & 0xffff;
                int icon_type = appIconCode >> 16 & 255;
                int icon_entry = appIconCode & 0xffff;

                Iterator packageIterator = packages.iterator();
                while (packageIterator.hasNext()) {
                    ResourcePackage resourcePackage = (ResourcePackage) packageIterator.next();
                    // Only the package whose name equals packageName is scanned. A table without
                    // such a package leaves configEntry empty, unless the manifest fallback below
                    // sets defaultLabel.
                    if (TextUtils.equals(packageName, resourcePackage.getName())) {
                        Set<ResourceTypeSpec> typeSpecs = resourcePackage.getTypeSpecs();
                        Iterator<ResourceTypeSpec> typeSpecIterator = typeSpecs.iterator();
                        while (typeSpecIterator.hasNext()) {
                            ResourceTypeSpec typeSpec = typeSpecIterator.next();
                            int type_id = typeSpec.getTypeId();
                            // One type spec can serve both the label and the icon when both ids
                            // share a type.
                            if (type_id == label_type || type_id == icon_type) {
                                ResourceEntryGroup entry_group = resourcePackage.getEntryGroup(typeSpec.getEntryOffset());

                                // Each element of the selected collection is used as a
                                // ResourceEntryGroup with its own configuration, as the cast below
                                // shows.
                                Collection configGroups = ConfigSelector.select(entry_group);

                                Iterator groupIterator = configGroups.iterator();
                                while (groupIterator.hasNext()) {
                                    ResourceEntryGroup configGroup = (ResourceEntryGroup) groupIterator.next();
                                    ResourceTypeConfig config = configGroup.getConfig();
                                    // For the label type, a configuration counts if it is the
                                    // default one, or if its language or its country equals the
                                    // given bytes; one match alone is enough. For the icon type,
                                    // any configuration whose density is not 65534 counts. For
                                    // example, a label configuration whose language matches but
                                    // whose country differs still qualifies.
                                    if ((type_id != label_type || config.isDefault() || Arrays.equals(config.getLanguage(), languageBytes) || Arrays.equals(config.getCountry(), countryBytes)) && (type_id != icon_type || config.getDensity() != 65534)) {
                                        Map entries = configGroup.getEntries();

                                        Iterator entryIterator = entries.entrySet().iterator();

                                        while (entryIterator.hasNext()) {
                                            Entry<Integer, ResourceEntryValue> entry = (Entry) entryIterator.next();
                                            ResourceValue value = entry.getValue().getValue();
                                            // entry.getKey() is a boxed Integer compared with an
                                            // int, so it is unboxed and compared by value, not by
                                            // reference.
                                            if (type_id == label_type && entry.getKey() == label_entry) {
                                                // The default configuration's label goes to defaultLabel.
                                                // Every other matching configuration overwrites
                                                // label, so the last non-default one visited wins.
                                                // loadAppLabelAndIconFromTable prefers label over defaultLabel.
                                                if (config.isDefault()) {
                                                    configEntry.defaultLabel = stringPool.resolve(value.getData());
                                                } else {
                                                    configEntry.label = stringPool.resolve(value.getData());
                                                }
                                            }

                                            if (type_id == icon_type && entry.getKey() == icon_entry) {
                                                // Icon paths are keyed by density. A later
                                                // entry with the same density replaces the earlier one.
                                                configEntry.iconPaths.put(config.getDensity(), stringPool.resolve(value.getData()));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A label code of 0 means the manifest has no label resource id, so the label is taken
            // from the decoded manifest text. This overwrites any defaultLabel set above.
            if (appLabelCode == 0) {
                // If the manifest is not binary XML, or decoding throws, manifestXml stays null
                // and parseAppLabel receives null.
                String manifestXml = null;
                // The manifest is present here, because readZipEntries would have thrown earlier
                // if it were absent.
                byte[] manifest = zipEntries.get("AndroidManifest.xml");
                // chunk type 0x0003 marks a binary XML document
                short AXML_MAGIC = 3;
                try {
                    // The first two bytes are read little-endian. The cast to short below drops
                    // the sign-extended high bits of manifest[1], so only the 16-bit chunk type is
                    // compared. A manifest shorter than two bytes throws and leaves manifestXml null.
                    int chunkType = manifest[0] & 0x00FF | manifest[1] << 8;
                    boolean isBinaryXml = (short) chunkType == AXML_MAGIC;
                    if (isBinaryXml) {
                        manifestXml =
                                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + XmlDecoder.decodeXml(manifest);
                    }
                } catch (Exception e) {
                    manifestXml = null;
                }
                configEntry.defaultLabel = InstallerUtils.parseAppLabel(manifestXml);
            }
        } catch (Exception ignored) {
        }
        // Also reached after an exception, so callers must expect label, defaultLabel and
        // iconPaths to be empty.
        return configEntry;
    }

    /**
     * Throws IllegalStateException carrying message when called off the main thread. The check
     * compares the main Looper with the current thread's Looper, which is null on a thread that
     * never prepared one.
     */
    public static void ensureMainThread(String message) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * The inverse of ensureMainThread: throws when the current thread's Looper is the main Looper.
     */
    public static void ensureBackgroundThread(String message) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Returns true for both the mounted and the mounted read-only states, so true does not promise
     * write access. A null or empty dir returns false before Environment is consulted.
     */
    public static boolean isStorageMounted(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        String state = Environment.getStorageState(file);
        return TextUtils.equals(state, Environment.MEDIA_MOUNTED)
                || TextUtils.equals(state, Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    /**
     * Computes the 32-bit MurmurHash3 (x86_32 variant) of the UTF-8 bytes of text, with seed 0.
     * The loop mixes each full 4-byte block, the switch mixes the 1 to 3 leftover bytes, and the
     * finalization folds in the byte length and spreads the bits. A null text throws
     * NullPointerException.
     */
    public static int murmurHash3(String text) {
        byte[] data;
        try {
            data = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this fallback to the default
            // charset is not expected to run.
            data = text.getBytes();
        }

        final int mul1 = 0xcc9e2d51;
        final int mul2 = 0x1b873593;
        int hash = 0;
        // Clearing the low two bits rounds down to a multiple of four. A 10-byte input gives
        // roundedEnd 8, which leaves 2 tail bytes.
        int roundedEnd = (data.length & 0xfffffffc);  // round down to 4 byte block

        for (int i = 0; i < roundedEnd; i += 4) {
            // little endian load order
            int block = (data[i] & 0xff) | ((data[i + 1] & 0xff) << 8) | ((data[i + 2] & 0xff) << 16)
                    | (data[i + 3] << 24);
            // data[i + 3] is not masked above, because shifting a sign-extended byte left by 24
            // pushes the extra one bits out of the int.
            block *= mul1;
            block = (block << 15) | (block >>> 17);  // ROTL32(block,15);
            block *= mul2;
            hash ^= block;
            hash = (hash << 13) | (hash >>> 19);  // ROTL32(hash,13);
            // The multiply and add can overflow. Java int arithmetic wraps modulo 2^32, which the
            // hash depends on.
            hash = (hash * 5) + 0xe6546b64;
        }

        // tail
        int block = 0;
        // The cases fall through on purpose. With 3 leftover bytes all three are combined, with 2
        // the first two, and with 1 only the first. With 0 leftover bytes the tail mixing is
        // skipped.
        switch (data.length & 0x03) {
            case 3:
                block = (data[roundedEnd + 2] & 0xff) << 16;
                // fallthrough
            case 2:
                block |= (data[roundedEnd + 1] & 0xff) << 8;
                // fallthrough
            case 1:
                block |= (data[roundedEnd] & 0xff);
                block *= mul1;
                block = (block << 15) | (block >>> 17);  // ROTL32(block,15);
                block *= mul2;
                hash ^= block;
        }

        // finalization
        hash ^= data.length;

        // fmix(hash);
        hash ^= hash >>> 16;
        // These multiply, shift and xor steps spread every input bit over the whole result. The
        // >>> shifts are unsigned, so negative hashes are mixed the same way as positive ones.
        hash *= 0x85ebca6b;
        hash ^= hash >>> 13;
        hash *= 0xc2b2ae35;
        hash ^= hash >>> 16;

        return hash;
    }

    public static String getSecondaryStorageUri(Context context) {
        String path = getSecondaryStoragePath(context);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String uuid = null;
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // StorageVolume and StorageManager.getVolumeList are reached through reflection.
            // getPath and getUuid are looked up by name on the volume class.
            Class<?> classStorageVolume = Class.forName("android.os.storage.StorageVolume");
            Method methodGetVolumeList = sm.getClass().getMethod("getVolumeList");
            Method methodGetPath = classStorageVolume.getMethod("getPath");
            Method methodGetUuid = classStorageVolume.getMethod("getUuid");
            Object volumes = methodGetVolumeList.invoke(sm);
            // Volumes are scanned in list order, and the loop stops at the first match.
            for (int i = 0, length = Array.getLength(volumes); i < length; i++) {
                Object storageVolumeElement = Array.get(volumes, i);
                String volumeUuid = (String) methodGetUuid.invoke(storageVolumeElement);
                String volumePath = (String) methodGetPath.invoke(storageVolumeElement);
                // Matching is by substring, so the first volume whose path contains the secondary
                // path wins.
                if (volumePath.contains(path)) {
                    uuid = volumeUuid;
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        Uri.Builder uri = new Uri.Builder();
        uri.scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.android.externalstorage.documents")
                .appendPath("tree")
                .appendPath(uuid);
        // %3A is an encoded colon. Appending it after toString keeps Uri.Builder from encoding its
        // percent sign a second time as %25.
        return uri.toString() + "%3A";
    }

    /**
     * Reads the usage-stats app op for this app's uid. MODE_DEFAULT defers to the
     * PACKAGE_USAGE_STATS permission check. Otherwise only MODE_ALLOWED counts, so MODE_IGNORED,
     * MODE_ERRORED and any other mode give false.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        }
        else return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * From API 28 (P) ACTION_UNINSTALL_PACKAGE is used, and before that ACTION_DELETE; both carry
     * a package: URI. The extra requests removal for all users.
     */
    public static void uninstallPackage(Context context, String packageName) {
        try {
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent;
            if (SDK_INT >= Build.VERSION_CODES.P) {
                uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            } else {
                uninstallIntent = new Intent(Intent.ACTION_DELETE);
            }
            uninstallIntent.setData(packageURI);
            uninstallIntent.putExtra("android.intent.extra.UNINSTALL_ALL_USERS", true);
            // Any exception from starting the activity is swallowed, so callers get no signal that
            // the dialog did not open.
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Formats the url_play_store string with label and packageName as its arguments and sends the
     * result as plain text. startActivity is called without a chooser, and an exception from it is
     * not caught here.
     */
    public static void shareAppLink(Context context,
                                    String label,
                                    String packageName) {
        String shareUrl =
                context.getString(R.string.url_play_store, label, packageName);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, shareUrl)
                .setType("text/plain");
        context.startActivity(intent);
    }

    /**
     * Checks min <= max first and throws IllegalArgumentException otherwise. For example,
     * clamp(15, 0, 10) gives 10, clamp(-3, 0, 10) gives 0 and clamp(5, 0, 10) gives 5.
     */
    public static int clamp(int value, int min, int max) {
        Preconditions.checkArgument(min <= max,
                "min (%s) must be less than or equal to max (%s)", min, max);
        return Math.min(Math.max(value, min), max);
    }

    /**
     * applyDimension multiplies dp by the display density, and the cast truncates toward zero. So
     * 1.5 dp at density 2.625 gives 3.9375, which returns 3.
     */
    public static int dpToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Reads from the private preferences file named prefs, the same file putPrefInt writes. A
     * missing key or a missing file yields defaultVal. A key stored with another type makes getInt
     * throw ClassCastException.
     */
    public static int getPrefInt(Context context, String pref, int defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return prefs.getInt(pref, defaultVal);
    }

    /**
     * Returns -1 when the package lookup throws, for example when the package is not installed.
     */
    public static int getVersionCode(PackageManager pm, String packageName) {
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager id>:<item id>.
     * Rebuilding that tag finds the fragment for position. Returns null when that page has not
     * been created yet.
     */
    public static Fragment getPagerFragment(FragmentManager fm, ViewPager viewPager,
                                            FragmentPagerAdapter adapter, int position) {
        return fm.findFragmentByTag(new StringBuilder("android:switcher:").append(viewPager.getId()).append(":")
                .append(adapter.getItemId(position)).toString());
    }

    /**
     * Builds a separate Resources over the APK at apkName through the hidden
     * AssetManager.addAssetPath, then resolves info.labelRes and info.icon in it. Any failure,
     * including a zero or unknown resource id, returns null. The AssetManager is closed in
     * finally, after the label string and the drawable have been read.
     */
    public static AppLabel loadAppLabelAndIcon(String apkName, Resources res, ApplicationInfo info) {
        AppLabel appLabel;
        AssetManager assetManager = null;
        try {
            assetManager = AssetManager.class.newInstance();

            Method addAssetPath = assetManager.getClass().getMethod(
                    "addAssetPath", String.class);

            addAssetPath.invoke(assetManager, apkName);

            // Passing the caller's display metrics and configuration makes the string and drawable
            // match the current locale and density.
            Resources resources = new Resources(assetManager,
                    res.getDisplayMetrics(), res.getConfiguration());
            appLabel = new AppLabel();
            appLabel.label = resources.getString(info.labelRes);
            appLabel.icon = resources.getDrawable(info.icon);
        } catch (Exception e) {
            return null;
        } finally {
            if (assetManager != null) {
                assetManager.close();
            }
        }
        return appLabel;
    }

    /**
     * Reads the label and icon straight from the APK's resource table instead of going through
     * AssetManager. The icon path is chosen by how many paths were found: with none the icon stays
     * unset, with one that path is used, and with several the choice depends on densityDpi. Any
     * exception returns the AppLabel filled so far, so label can be set while icon is null.
     */
    public static AppLabel loadAppLabelAndIconFromTable(String filePath, Resources resources,
                                             byte[] languageBytes, byte[] countryBytes, int densityDpi, ApplicationInfo info) {
        AppLabel appLabel = new AppLabel();
        try {
            ConfigEntry entry = loadAppResources(filePath, info.packageName, info.labelRes, info.icon, languageBytes, countryBytes);
            if (entry != null) {
                // An empty or null label falls back to defaultLabel, which may itself be null.
                appLabel.label = TextUtils.isEmpty(entry.label) ? entry.defaultLabel : entry.label;
                String iconName = "";
                switch (entry.iconPaths.size()) {
                    case 0:
                        // A null iconName makes getEntry in readZipEntry throw, which lands in the
                        // catch and returns the label without an icon.
                        iconName = null;
                        break;
                    case 1:
                        Iterator iterator = entry.iconPaths.entrySet().iterator();
                        iconName = (String) ((Entry) iterator.next()).getValue();
                        break;
                    default:
                        Iterator entries = entry.iconPaths.entrySet().iterator();
                        while (entries.hasNext()) {
                            Entry entryValue = (Entry) entries.next();
                            int density = (int) entryValue.getKey();
                            // Only densities strictly below densityDpi qualify. Later
                            // matches overwrite earlier ones, so the last qualifying entry in map
                            // iteration order wins. If none qualifies, the first entry is used.
                            if (densityDpi > density) {
                                // For example, with densities 160, 240 and 320 visited in that
                                // order and densityDpi 320, the entries 160 and 240 qualify and
                                // 240 is kept. With densityDpi 160, none qualifies.
                                iconName = (String) entryValue.getValue();
                            }
                        }
                        // Reached when no density was below densityDpi; the first entry in
                        // iteration order is used instead.
                        if (TextUtils.isEmpty(iconName)) {
                            Iterator iconNameEntry = entry.iconPaths.entrySet().iterator();
                            iconName = (String) ((Entry) iconNameEntry.next()).getValue();
                        }
                        break;
                }
                byte[] iconBytes = readZipEntry(filePath, iconName);
                // decodeByteArray returns null for bytes it cannot decode. A BitmapDrawable is
                // still created in that case, just with no bitmap.
                Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                appLabel.icon = new BitmapDrawable(resources, bitmap);
            }
            return appLabel;
        } catch (Exception ignored) {
            return appLabel;
        }
    }

    /**
     * Returns null when the package is not installed. The label falls back to R.string.none when
     * loadLabel throws Resources.NotFoundException. The size is the length of publicSourceDir in
     * bytes, and File.length gives 0 for a missing file. The last AppItem argument is always 0.
     */
    public static AppItem getAppSummary(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = packageManager.getApplicationInfo(packageName, 0);
        } catch (Exception ignored) {
            return null;
        }
        String label = context.getString(R.string.none);
        try { label = info.loadLabel(packageManager).toString(); }
        catch (Resources.NotFoundException ignored) { }
        String filePath = info.publicSourceDir;
        long fileSize = 0;
        try {
            fileSize = new File(filePath).length();
        } catch (Exception ignored) {
        }
        return new AppItem(label, packageName, filePath, fileSize, 0);
    }

    /**
     * Call with the parser on an intent-filter start tag. MAIN sets hasMainAction, LAUNCHER sets
     * hasLauncherCategory and DEFAULT sets hasDefaultCategory. On return the parser sits on the
     * filter's end tag.
     */
    public static IntentFilterFlags parseIntentFilter(XmlResourceParser parser)
            throws IOException, XmlPullParserException {
        IntentFilterFlags intentFlags = new IntentFilterFlags();
        // depth is the depth of the filter's start tag. The loop ends at the first END_TAG at that
        // depth or shallower, which is the filter's own end tag, or at the end of the document.
        int depth = parser.getDepth();
        while (true) {
            // next skips comments and processing instructions, so only START_TAG, END_TAG, TEXT
            // and END_DOCUMENT events reach the checks.
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT
                    || type == XmlPullParser.END_TAG
                    && parser.getDepth() <= depth) {
                break;
            }
            // End tags of children and text are ignored, so only start tags reach the name checks.
            // Other child tags, such as data, pass through without effect.
            if (type == XmlPullParser.END_TAG
                    || type == XmlPullParser.TEXT) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("action")) {
                String value = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                if (!TextUtils.isEmpty(value)) {
                    // skipSubtree moves the parser to the action's end tag, so nothing nested
                    // inside it is seen by this loop. An action with an empty name is not skipped;
                    // its end tag is passed over later by the continue above.
                    skipSubtree(parser);
                    if (TextUtils.equals(value, Intent.ACTION_MAIN)) {
                        intentFlags.hasMainAction = true;
                    }
                }
            } else if (tagName.equals("category")) {
                String value = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                if (!TextUtils.isEmpty(value)) {
                    skipSubtree(parser);
                    // A category is checked against LAUNCHER and DEFAULT separately; a single name
                    // can equal at most one of them.
                    if (TextUtils.equals(value, Intent.CATEGORY_LAUNCHER)) {
                        intentFlags.hasLauncherCategory = true;
                    }
                    if (TextUtils.equals(value, Intent.CATEGORY_DEFAULT)) {
                        intentFlags.hasDefaultCategory = true;
                    }
                }
            }
        }
        return intentFlags;
    }

    /**
     * Returns null for a null result, otherwise whatever result.a() returns.
     */
    public static g50 unwrapAdResult(i50 result) {
        return result == null ? null : result.a();
    }

    /**
     * Hands the values to the gl.a_2 builder in a fixed order and returns k(). typeUrl is appended
     * to the type.googleapis.com/google.crypto.tink. prefix, and an empty typeUrl gives the bare
     * prefix.
     */
    public static gl buildTinkKeyTemplate(String keyTemplateAsString, String outputPrefixType, String typeUrl) {
        gl.a_2 tinkKeyTemplateBuilder = gl.n();
        tinkKeyTemplateBuilder.a(outputPrefixType);
        String typeName = String.valueOf(typeUrl);
        // A null typeUrl becomes "null" through String.valueOf and is appended after the Tink prefix.
        tinkKeyTemplateBuilder.b(typeName.length() != 0 ? "type.googleapis.com/google.crypto.tink.".concat(typeName) : new String("type.googleapis.com/google.crypto.tink."));
        tinkKeyTemplateBuilder.m();
        tinkKeyTemplateBuilder.l();
        tinkKeyTemplateBuilder.c(keyTemplateAsString);
        return tinkKeyTemplateBuilder.k();
    }

    /**
     * Relaxes the thread's StrictMode policy to permit disk reads and writes while callable runs,
     * then restores the saved policy in finally, even on failure. Any Throwable, Errors included,
     * goes to u2.b and a2.a(context).a, and null is returned. A null result can therefore mean
     * either a failure or a callable that returned null.
     */
    public static <T> T runWithLaxStrictMode(Context context, Callable<T> callable) {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        try {
            // Builder(threadPolicy) starts from the current policy, so only the disk read and
            // write checks are lifted and all other checks stay as they were.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitDiskReads().permitDiskWrites().build());
            return callable.call();
        } catch (Throwable th) {
            u2.b("Unexpected exception.", th);
            a2.a(context).a(th, "StrictModeUtil.runWithLaxStrictMode");
            return null;
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    /**
     * Returns reference unchanged so the check can be used inline, as in field =
     * checkNotNull(arg).
     */
    public static <T> T checkNotNull(T reference) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException("null reference");
    }

    /**
     * errorMessage goes through String.valueOf, so a null message gives the text "null".
     */
    public static <T> T checkNotNullWithMessage(T reference, Object errorMessage) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException(String.valueOf(errorMessage));
    }

    /**
     * Uses the same policy swap as runWithLaxStrictMode, but exceptions from callable reach the
     * caller instead of being reported and turned into null.
     */
    public static <T> T callWithLaxStrictMode(Callable<T> callable) throws Exception {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        try {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitDiskReads().permitDiskWrites().build());
            return callable.call();
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    /**
     * Maps API levels 1 through 25 to release names using Build.VERSION_CODES constants; levels 1
     * and 2 share Base. Any other level is matched by reflection against the public fields of
     * Build.VERSION_CODES and returns the field's name, such as O or P, or Unknown when no field
     * matches.
     */
    public static String getAndroidVersionName(int sdkVersion) {
        String codename;
        switch (sdkVersion) {
            case Build.VERSION_CODES.BASE:
            case Build.VERSION_CODES.BASE_1_1:
                codename = "Base";
                break;
            case Build.VERSION_CODES.CUPCAKE:
                codename = "Cupcake";
                break;
            case Build.VERSION_CODES.DONUT:
                codename = "Donut";
                break;
            case Build.VERSION_CODES.ECLAIR:
            case Build.VERSION_CODES.ECLAIR_0_1:
            case Build.VERSION_CODES.ECLAIR_MR1:
                codename = "Eclair";
                break;
            case Build.VERSION_CODES.FROYO:
                codename = "Froyo";
                break;
            case Build.VERSION_CODES.GINGERBREAD:
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                codename = "Gingerbread";
                break;
            case Build.VERSION_CODES.HONEYCOMB:
            case Build.VERSION_CODES.HONEYCOMB_MR1:
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                codename = "Honeycomb";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                codename = "Ice Cream Sandwich";
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                codename = "Jelly Bean";
                break;
            case Build.VERSION_CODES.KITKAT:
            case Build.VERSION_CODES.KITKAT_WATCH:
                codename = "Kitkat";
                break;
            case Build.VERSION_CODES.LOLLIPOP:
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                codename = "Lollipop";
                break;
            case Build.VERSION_CODES.M:
                codename = "Marshmallow";
                break;
            case Build.VERSION_CODES.N:
            case Build.VERSION_CODES.N_MR1:
                codename = "Nougat";
                break;
            default:
                // Newer levels fall back to the matching Build.VERSION_CODES field name
                codename = "Unknown";
                // The first field whose value equals sdkVersion wins, in the order reflection
                // returns the fields.
                for (Field field : Build.VERSION_CODES.class.getFields()) {
                    String name = field.getName();
                    int value;
                    try {
                        // The fields are static, so getInt ignores the Object argument. Any field
                        // that cannot be read is skipped.
                        value = field.getInt(new Object());
                    } catch (Exception ex) {
                        continue;
                    }
                    if (value == sdkVersion) {
                        codename = name;
                        break;
                    }
                }
                break;
        }
        return codename;
    }

    /**
     * Returns the path of the volume at index 1 in StorageManager's volume list, or null. Only
     * that index is examined.
     */
    public static String getSecondaryStoragePath(Context context) {
        String path = null;
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageVolume = Class.forName("android.os.storage.StorageVolume");
            Method getPath = storageVolume.getMethod("getPath");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Object volumes = getVolumeList.invoke(storageManager);
            // Index 1 is read only when the list holds at least two volumes, so a single-volume
            // device returns null.
            if (Array.getLength(volumes) >= 2) {
                Object volume = Array.get(volumes, 1);
                path = (String) getPath.invoke(volume);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
                | IllegalArgumentException | IllegalAccessException ignored) {
        }
        return path;
    }

    /**
     * Opens the installed package's compiled manifest through a package context. Returns the value
     * of attributeName on the first start tag named tagName that carries that attribute. Returns
     * null if the package cannot be opened, the tag or attribute is absent, or parsing throws. The
     * parser is closed in finally on every path, including the early return.
     */
    public static String getManifestAttribute(Context context, String packageName,
                                              String tagName, String attributeName) {
        XmlResourceParser parser = null;
        try {
            Context packageContext = context.createPackageContext(packageName, 0);
            AssetManager assetManager = packageContext.getAssets();
            // The manifest comes from the installed package's own assets, not from an APK path, so
            // the package must be installed.
            parser = assetManager.openXmlResourceParser("AndroidManifest.xml");
            for (int eventType = parser.getEventType();
                 eventType != XmlPullParser.END_DOCUMENT; eventType = parser.nextToken()) {
                // getName is null for non-tag events, but name is only used for START_TAG, where
                // it is set.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            // The tag-name check sits inside the attribute loop, so a tag with no
                            // attributes is never compared.
                            if (name.equals(tagName)) {
                                if (parser.getAttributeName(i).equals(attributeName)) {
                                    return parser.getAttributeValue(i);
                                }
                            }
                        }
                        break;
                        default:
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }

        return null;
    }

    /**
     * Throws IllegalArgumentException with String.valueOf(errorMessage) for a null or empty
     * string; otherwise returns the string unchanged.
     */
    public static String checkNotEmpty(String string, Object errorMessage) {
        if (!TextUtils.isEmpty(string)) {
            return string;
        }
        throw new IllegalArgumentException(String.valueOf(errorMessage));
    }

    /**
     * Reads a zero-terminated UTF-16LE string from a fixed 256-byte field that starts at
     * offsetBytes in the buffer's backing array, then moves the buffer position to the end of that
     * field. The terminator search steps two bytes at a time, so only pairs aligned to code units
     * are checked. If no terminator is found within 256 bytes, size stays 0 and the result is
     * empty. For example, the bytes 41 00 42 00 00 00 give "AB".
     */
    public static String readUtf16String(ByteBuffer buffer, int offsetBytes) {
        byte[] bytes = buffer.array();
        int i = 0;
        int size = 0;
        // The loop stops at the end of the array or after 256 bytes, whichever comes first.
        for (i = offsetBytes; (i < bytes.length) && (i < (offsetBytes + 256)); i += 2) {
            if (bytes[i] == 0 && bytes[i + 1] == 0) {
                size = i - offsetBytes;
                break;
            }
        }
        final Charset utf16Charset = Charset.forName("UTF-16LE");
        String text = new String(bytes, offsetBytes, size, utf16Charset);
        // Pretend that reading the string consumes all data,
        // so the subsequent reading will position directly
        // after the string.  (256 bytes are assumed
        // because the string is taken to be padded to 256.)
        ((Buffer) buffer).position(offsetBytes + 256);
        return text;
    }

    /**
     * Hashes data with the named MessageDigest algorithm and hex-encodes the digest with
     * InstallerUtils.toHex. An unknown algorithm or null data returns null instead of throwing.
     */
    public static String digestHex(byte[] data, String algorithm) {
        String result = null;
        try {
            MessageDigest msgDigest = MessageDigest.getInstance(algorithm);
            byte[] output = msgDigest.digest(data);
            result = InstallerUtils.toHex(output);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * URL-safe mode uses - and _ and drops the = padding, while the other mode keeps +, / and
     * padding. Both modes omit line breaks, so the output is a single line. base64Decode reverses
     * each mode.
     */
    public static String base64Encode(byte[] data, boolean isUrlSafe) {
        if (isUrlSafe) {
            return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Accepts 8 hex digits for IPv4 or 32 for IPv6, in the /proc/net table format where each
     * 32-bit word is written as little-endian hex. Any other length throws
     * IllegalArgumentException with the length as its message.
     */
    public static InetAddress parseHexAddress(String hex) throws UnknownHostException {
        int len = hex.length();
        if ((len != 8) && (len != 32)) {
            throw new IllegalArgumentException("" + len);
        }
        // Each 32-bit word is stored as hex in little-endian byte order
        byte[] addressBytes = new byte[len / 2];
        // Each pass reads 8 hex characters and reverses their byte order. For "0100007F", the
        // pairs 01 00 00 7F become 7F 00 00 01, which is 127.0.0.1.
        for (int i = 0; i < addressBytes.length; i += 4) {
            addressBytes[i] = ((byte) ((Character.digit(hex.charAt(2 * i + 6), 16) << 4) + Character.digit(hex.charAt(2 * i + 7), 16)));
            addressBytes[(i + 1)] = ((byte) ((Character.digit(hex.charAt(2 * i + 4), 16) << 4) + Character.digit(hex.charAt(2 * i + 5), 16)));
            addressBytes[(i + 2)] = ((byte) ((Character.digit(hex.charAt(2 * i + 2), 16) << 4) + Character.digit(hex.charAt(2 * i + 3), 16)));
            addressBytes[(i + 3)] = ((byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16)));
        }
        // getByAddress returns an IPv4 address for 4 bytes and an IPv6 address for 16, without any
        // DNS lookup.
        return InetAddress.getByAddress(addressBytes);
    }

    public static List<NamePair> parseManifestAttributes(XmlResourceParser parser,
                                                         Resources resources,
                                                         final String packageName) {
        List<NamePair> valuesList = new ArrayList<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String value = parser.getAttributeValue(i);
            if (TextUtils.isEmpty(value)) {
                // Empty values keep their attribute name with an empty value instead of being
                // dropped.
                valuesList.add(new NamePair(parser.getAttributeName(i), ""));
                continue;
            }
            // Values starting with '@' hold a resource id that is resolved here.
            if (value.startsWith("@")) {
                String val = value.substring(1);
                int id;
                try {
                    id = Integer.parseInt(val);
                } catch (NumberFormatException ignored) {
                    // A non-numeric reference such as @string/name is skipped entirely, and no
                    // pair is added for it.
                    continue;
                }
                try {
                    // If resources cannot resolve the id, this throws and the catch below drops
                    // the attribute.
                    String pkgName = resources.getResourcePackageName(Integer.parseInt(val));
                    boolean isPkgOther = !TextUtils.equals(pkgName, packageName);
                    String type = resources.getResourceTypeName(id);
                    if (type.equals("style")) {
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(isPkgOther
                                ? "@" + pkgName + ":style/" :
                                "@style/").append(resources.getResourceEntryName(Integer.parseInt(val)));
                        valuesList.add(new NamePair(parser.getAttributeName(i), stringBuffer.toString()));
                    } else {
                        // Non-style resources are read as strings, so a reference that getString
                        // cannot return as text throws and is dropped by the catch.
                        valuesList.add(new NamePair(parser.getAttributeName(i), resources.getString(Integer.parseInt(val))));
                    }
                } catch (Exception ignored) {
                }
            } else {
                valuesList.add(new NamePair(parser.getAttributeName(i), parser.getAttributeValue(i)));
            }
        }
        return valuesList;
    }

    /**
     * Returns a map from each requested path to its full contents, read from one ZipFile that
     * try-with-resources closes. The first missing path aborts with IOException, so no partial map
     * is returned. A duplicate path is read twice but keeps a single map entry.
     */
    public static Map<String, byte[]> readZipEntries(String filePath, List<String> entries)
            throws IOException {
        Map<String, byte[]> values = new HashMap<>();
        try (ZipFile zipFile = new ZipFile(filePath)) {
            for (String path : entries) {
                ZipEntry entry = zipFile.getEntry(path);
                if (entry != null) {
                    InputStream inputStream = zipFile.getInputStream(entry);
                    // The whole entry is read into memory, so a large entry costs its full size.
                    values.put(path, IoUtils.readAllBytes(inputStream));
                    continue;
                }
                throw new IOException("not found: " + path);
            }
        }
        return values;
    }

    /**
     * Sets execute permission for everyone on the app's data directory and its shared_prefs
     * directory, then makes name.xml readable by everyone. The return values of the permission
     * calls are ignored.
     */
    @Deprecated
    public static void makeSharedPrefsReadable(Context context, SharedPreferences.Editor editor,
                                               String name) {
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File prefsParentDir = prefsDir.getParentFile();
        if (prefsParentDir != null) {
            prefsParentDir.setExecutable(true, false);
        }
        prefsDir.setExecutable(true, false);
        // commit writes synchronously, so the XML file exists before setReadable changes its
        // permission.
        editor.commit();
        File prefsXMLFile = new File(prefsDir, name + ".xml");
        prefsXMLFile.setReadable(true, false);
    }

    public static void shareFile(Context context, String filePath,String title) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("*/*"); // make all types of app clipped into share menu
            Uri uri;
            if (isAtLeastNougat()) {
                // The authority passed here is the package name, so the manifest's provider must
                // declare that same authority.
                uri = FileProvider.getUriForFile(context, context.getPackageName(), new File(filePath));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(filePath));
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri); // put file to share
            context.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the framework ids of the search view's inner widgets by name and restyles the ones
     * found: the search and close icons, the text field background and white query text.
     * getIdentifier returns 0 for an unknown name, which skips that widget. For each id that is
     * found, view must contain that widget.
     */
    public static void tintSearchView(View view) {
        Resources resources = view.getResources();
        int search_btn = resources.getIdentifier("android:id/search_button",
                null, null);
        if (search_btn != 0) {
            ImageView searchButton = view.findViewById(search_btn);
            searchButton.setImageResource(R.drawable.ic_search);
        }

        int search_close_btn = resources.getIdentifier("android:id/search_close_btn",
                null, null);
        if (search_close_btn != 0) {
            ImageView searchCloseButton = view.findViewById(search_close_btn);
            searchCloseButton.setImageResource(R.drawable.ic_close);
        }

        int search_plate = resources.getIdentifier("android:id/search_plate",
                null, null);
        if (search_plate != 0) {
            View searchPlate = view.findViewById(search_plate);
            searchPlate.setBackgroundResource(R.drawable.textfield);
        }

        int search_src_text = resources.getIdentifier("android:id/search_src_text",
                null, null);
        if (search_src_text != 0) {
            EditText searchText = view.findViewById(search_src_text);
            searchText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Snackbar wrapper that simplifies the use of Snackbars for messaging
     * in the app.
     */
    public static void showSnackbar(View view, String message, int duration) {
        Snackbar.make(view, message, duration).show();
    }

    /**
     * Builds an AdRequest with no targeting or extras and loads it into adView.
     */
    public static void loadAd(AdView adView) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Builds the call expression {@code eventId(jsonData);} and hands it to the bridge.
     */
    public static void sendJsMessage(cc0 webViewBridge,final String eventId, final String jsonData) {
        // The capacity is the exact final length; the 3 extra characters are "(", ")" and ";". For
        // eventId "onLoad" and jsonData "{}", that is 2 + 6 + 3 = 11, matching onLoad({});. Null
        // arguments throw before anything is built.
        final int capacity = jsonData.length() + eventId.length() + 3;
        final StringBuilder message = new StringBuilder(capacity)
                .append(eventId)
                .append("(")
                .append(jsonData)
                .append(");");
        webViewBridge.b(message.toString());
    }

    /**
     * Converts the parameter map to JSON and hands it to the bridge under the event id.
     */
    public static void sendParamsAsJson(cc0 webViewBridge,final String eventId, final Map params) {
        JSONObject jsonParameters;
        try {
            // keeps the JSONException handler valid for the conversion call
            if (false) {
                throw (JSONException) null;
            }
            // zzbv.zzek().a converts params. On JSONException the message goes to u2.d and the
            // method returns without calling webViewBridge.
            jsonParameters = zzbv.zzek().a(params);
        } catch (JSONException e) {
            u2.d("Could not convert parameters to JSON.");
            return;
        }
        webViewBridge.a(eventId, jsonParameters);
    }

    /**
     * Hands the event id and the JSON data, or an empty object, to the bridge.
     */
    public static void sendJsonEvent(cc0 webViewBridge,String eventId, JSONObject data) {
        // A null data is replaced with an empty object, so it is sent as {}.
        if (data == null) {
            data = new JSONObject();
        }
        webViewBridge.a(eventId, data.toString());
    }

    /**
     * Reads xorLength bytes from a and b at their current positions, writes their xor into out,
     * and advances all three positions by xorLength. The length and all three remaining counts are
     * checked before any byte moves, so a failing call leaves every buffer unchanged. An xorLength
     * of 0 is accepted and does nothing.
     */
    public static final void xorBuffers(ByteBuffer out, ByteBuffer a, ByteBuffer b, int xorLength) {
        if (xorLength < 0 || a.remaining() < xorLength || b.remaining() < xorLength || out.remaining() < xorLength) {
            throw new IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.");
        }
        for (int i = 0; i < xorLength; i++) {
            out.put((byte) (a.get() ^ b.get()));
        }
    }

    /**
     * Call with the parser on a start tag. It reads forward until the matching end tag or the end
     * of the document. For a start tag at depth 3, nested tags at depth 4 are passed over, and the
     * END_TAG reporting depth 3 stops the loop.
     */
    public static void skipSubtree(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT
                    || type == XmlPullParser.END_TAG && parser.getDepth() <= depth) {
                return;
            }
        }
    }

    /**
     * Ensures the truth of an expression.
     *
     * @param expression a boolean expression
     * @throws IllegalArgumentException if expression is false
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ensures the truth of an expression involving the state of the calling instance, but not
     * involving any parameters to the calling method.
     *
     * @param expression a boolean expression
     * @param errorMessage the exception message to use if the check fails; will be converted to a
     *          string using {@link String#valueOf(Object)}
     * @throws IllegalStateException if {@code expression} is false
     */
    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * Returns true without consulting the SDK level.
     */
    public static boolean isSupportedSdk() {
        return true;
    }

    /**
     * Uses the same prefs file as getPrefInt and putPrefBoolean; a missing key returns defaultVal.
     */
    public static boolean getPrefBoolean(Context context, String pref, boolean defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean(pref, defaultVal);
    }

    /**
     * Returns false when either argument is null; otherwise the answer comes from config.a(result,
     * signals).
     */
    public static boolean isValidatedResult(i50 config, g50 result, String... signals) {
        if (config == null || result == null) {
            return false;
        }
        return config.a(result, signals);
    }

    /**
     * Reads requestParams.m as network extras and looks for a nested bundle stored under the
     * AdMobAdapter class name; the result is that bundle's render_test_label flag. Missing extras
     * or a missing nested bundle are replaced by empty bundles, which give false.
     */
    public static boolean isRenderTestEnabled(zzjj requestParams) {
        Bundle networkExtras = requestParams.m;
        if (networkExtras == null) {
            networkExtras = new Bundle();
        }
        return (networkExtras.getBundle(AdMobAdapter.class.getName()) != null
                ? networkExtras.getBundle(AdMobAdapter.class.getName()) : new Bundle()).getBoolean("render_test_label", false);
    }

    /**
     * Reads one entry fully into memory. A missing entry throws IOException with the path in its
     * message, and the ZipFile is closed either way. A null path makes getEntry throw
     * NullPointerException.
     */
    public static byte[] readZipEntry(String filePath, String path) throws IOException {
        byte[] bytes;
        try (ZipFile zipFile = new ZipFile(filePath)) {
            ZipEntry entry = zipFile.getEntry(path);
            if (entry != null) {
                bytes = IoUtils.readAllBytes(zipFile.getInputStream(entry));
            } else {
                throw new IOException("not found: " + path);
            }
        }
        return bytes;
    }

    /**
     * Decodes with the same flags base64Encode uses for each mode. Malformed input makes
     * Base64.decode throw IllegalArgumentException. An empty result from non-empty input is also
     * treated as failure and throws IllegalArgumentException with the input in its message.
     */
    public static byte[] base64Decode(String cipherText, boolean isUrlSafe) {
        byte[] result;
        if (isUrlSafe) {
            result = Base64.decode(cipherText, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        } else {
            result = Base64.decode(cipherText, Base64.NO_WRAP);
        }
        if (result.length == 0 && cipherText.length() > 0) {
            throw new IllegalArgumentException(cipherText.length() != 0 ? "Unable to decode ".
                    concat(cipherText) : new String("Unable to decode "));
        }
        return result;
    }

    /**
     * Concatenates the chunks in argument order into one new array. The first loop only sums
     * lengths, so the size is checked before anything is allocated. With no chunks the result is
     * an empty array, and a null chunk throws NullPointerException.
     */
    public static byte[] concatBytes(byte[]... chunks) throws GeneralSecurityException {
        // Length of the concatenated byte arrays.
        int length = 0;
        for (byte[] chunk : chunks) {
            // Comparing against MAX_VALUE minus the chunk length avoids the int overflow that
            // adding first would cause. For chunks of 10 and 20 bytes, length ends at 30.
            if (length > Integer.MAX_VALUE - chunk.length) {
                throw new GeneralSecurityException("exceeded size limit");
            }
            length += chunk.length;
        }
        byte[] output = new byte[length];
        int offset = 0;
        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, output, offset, chunk.length);
            offset += chunk.length;
        }
        return output;
    }

    /**
     * Accepts 0, 1, 2 and 1000 and returns the value unchanged; anything else throws. The second
     * range test is true for every value except 1000. So 3 fails both tests and throws, while 1000
     * passes.
     */
    public static int validateEnumBooleanTri(int value) {
        if ((value < 0 || value > 2) && (value < 1000 || value > 1000)) {
            throw new IllegalArgumentException(value + " is not a valid enum EnumBoolean");
        }
        return value;
    }

    /**
     * Opens the system app details screen for packageName. Exceptions from startActivity are not
     * caught here, unlike in launchApp and installApk.
     */
    public static void openAppDetailsSettings(Context context,
                                              String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // fromParts encodes packageName as the scheme-specific part, which gives package:<name>.
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * apply updates the in-memory preferences at once, so getPrefInt sees the value right away
     * while the disk write finishes later.
     */
    public static void putPrefInt(Context context, String pref, int value) {
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt(pref, value).apply();
    }

    /**
     * Uses the same prefs file and the same asynchronous apply as putPrefInt.
     */
    public static void putPrefBoolean(Context context, String pref, boolean value) {
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean(pref, value).apply();
    }

    /**
     * Dispatches an AFMA event through the bridge.
     *
     * @param eventName The event name.
     * @param argsJson A JSON dictionary of event parameters.
     */
    public static void dispatchAfmaEvent(cc0 webViewBridge,final String eventName, JSONObject argsJson) {
        // A null argsJson becomes {}. The script calls window.AFMA_ReceiveMessage if it is
        // defined, or else a no-op function, with eventName inside single quotes, so eventName
        // must contain no single quote or backslash. For eventName "load" and no args, the script
        // is (window.AFMA_ReceiveMessage || function() {})('load',{});
        if (argsJson == null) {
            argsJson = new JSONObject();
        }
        String argsString = argsJson.toString();
            StringBuilder js = new StringBuilder()
                    .append("(window.AFMA_ReceiveMessage || function() {})")
                    .append("('")
                    .append(eventName)
                    .append("'")
                    .append(",")
                    .append(argsString)
                    .append(");");

            String jsString = String.valueOf(js.toString());
            u2.b(jsString.length() != 0 ? "Dispatching AFMA event: ".concat(jsString) :
                    new String("Dispatching AFMA event: "));
        webViewBridge.b(js.toString());
    }

    /**
     * Check whether the given expression is true, throws an IllegalStateException with no message if
     * the expression is false.
     *
     * @param expression a boolean expression
     * @throws IllegalStateException if expression is false
     */
    public static void requireTrue(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * Check if the device version is 5.0 or later
     *
     * @return true on Lollipop or later
     */
    public static boolean isAtLeastLollipop() {
        return SDK_INT >= LOLLIPOP;
    }

    /**
     * True on API 17 and later.
     */
    public static boolean isAtLeastJellyBeanMr1() {
        return SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Splits content into tokens. Each letter from the CJK, kana, Hangul or Bopomofo blocks, or
     * from the code points U+FF66 to U+FF9D and U+FFA1 to U+FFDC, becomes its own token. Runs of
     * other letters, digits and combining marks form one token. For "it's 東京", splitDot true gives
     * [it's, 東, 京] and false gives [it, s, 東, 京]. A null input gives null.
     */
    public static String[] splitTokens(String content, boolean splitDot) {
        if (content == null) {
            return null;
        }
        ArrayList<String> results = new ArrayList<>();
        char[] text = content.toCharArray();
        int length = content.length();
        boolean hasStart = false;
        int start = 0;
        int i = 0;
        while (i < length) {
            // Walks by code point so that a surrogate pair counts as one character; i advances by
            // charCount, which is 1 or 2.
            int cp = Character.codePointAt(text, i);
            int charCount = Character.charCount(cp);
            boolean isCjkLetter = false;
            if (Character.isLetter(cp)) {
                UnicodeBlock ub = UnicodeBlock.of(cp);
                if (ub == UnicodeBlock.BOPOMOFO || ub == UnicodeBlock.BOPOMOFO_EXTENDED || ub == UnicodeBlock.CJK_COMPATIBILITY || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || ub == UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS || ub == UnicodeBlock.HANGUL_JAMO || ub == UnicodeBlock.HANGUL_SYLLABLES || ub == UnicodeBlock.HIRAGANA || ub == UnicodeBlock.KATAKANA || ub == UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS || ((cp >= 65382 && cp <= 65437) || (cp >= 65441 && cp <= 65500))) {
                    isCjkLetter = true;
                } else {
                    isCjkLetter = false;
                }
            }
            if (isCjkLetter) {
                if (hasStart) {
                    // A CJK letter first flushes any open run, so "ab東" yields ab and then 東.
                    results.add(new String(text, start, i - start));
                    hasStart = false;
                    start = 0;
                }
                results.add(new String(text, i, charCount));
            } else {
                // Other letters, digits, and non-spacing or combining marks start or extend the
                // current run, so letters built with combining marks stay in one token. When
                // splitDot is true an apostrophe does the same; any other character ends the run.
                if (Character.isLetterOrDigit(cp) || Character.getType(cp) == Character.NON_SPACING_MARK || Character.getType(cp) == Character.COMBINING_SPACING_MARK) {
                    if (!hasStart) {
                        start = i;
                    }
                    hasStart = true;
                } else if (!splitDot || Character.charCount(cp) != 1 || Character.toChars(cp)[0] != '\'') {
                    // Any other character ends the current token.
                    if (hasStart) {
                        results.add(new String(text, start, i - start));
                        hasStart = false;
                    }

                } else {
                    if (!hasStart) {
                        start = i;
                    }
                    hasStart = true;
                }

            }
            i += charCount;
        }
        // Flushes a run that reaches the end of the input; i equals length at this point.
        if (hasStart) {
            results.add(new String(text, start, i - start));
        }
        return results.toArray(new String[results.size()]);
    }

    /**
     * Accepts only 0, 1 and 1000, so 2 throws here even though validateEnumBooleanTri accepts it.
     */
    public static int validateEnumBooleanBinary(int value) {
        if ((value < 0 || value > 1) && (value < 1000 || value > 1000)) {
            throw new IllegalArgumentException(value + " is not a valid enum EnumBoolean");
        }
        return value;
    }

    /**
     * Check if the device version is 6.0 or later
     *
     * @return true on Marshmallow or later
     */
    public static boolean isAtLeastMarshmallow() {
        return SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Opens the app, or its store page when it has no launch activity.
     */
    public static void launchApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package has no launcher entry. Any
        // failure to start the activity is caught and sends the user to openPlayStore.
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            openPlayStore(context, packageName);
        }
    }

    public static boolean openPlayStore(final Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Uri uri = Uri.parse("market://details?id=" + packageName);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.not_found_play),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Only 0, 1 and 2 are valid; unlike the EnumBoolean checks, no extra value is accepted.
     */
    public static int validateProtoName(int value) {
        switch (value) {
            case 0:
            case 1:
            case 2:
                return value;
            default:
                throw new IllegalArgumentException(value + " is not a valid enum ProtoName");
        }
    }

    /**
     * Streams the file through MD5 in 1024-byte reads and hex-encodes the digest with
     * InstallerUtils.toHex. Returns null if the file cannot be opened or read. The stream is
     * closed in finally. An empty file gives the MD5 of zero bytes.
     */
    public static String md5Hex(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // read returns -1 at end of file. A read of 0 bytes is skipped by the > 0 check, and
            // the loop continues.
            while (numRead != -1) {
                numRead = fis.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            byte[] output = digest.digest();
            return InstallerUtils.toHex(output);
        } catch (Exception ex) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * From API 24 uses ACTION_INSTALL_PACKAGE with a FileProvider content URI, whose authority is
     * the app's package name, and a read grant. Earlier levels use ACTION_VIEW with a file URI and
     * the APK MIME type. Any failure, including a path the provider does not cover, is swallowed.
     */
    public static void installApk(Context context, String apkPath) {
        try {
            Intent install;
            if (isAtLeastNougat()) {
                install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                install.setData(FileProvider.getUriForFile(context, context.getPackageName(), new  File(apkPath)));
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.parse("file://" + apkPath),
                        "application/vnd.android.package-archive");
            }

            context.startActivity(install);
        } catch (Exception ignored) {
        }
    }

    /**
     * True on API 24 and later; shareFile and installApk switch to FileProvider URIs on this test.
     */
    public static boolean isAtLeastNougat() {
        return SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Valid values are 0 through 3 inclusive.
     */
    public static int validateEncryptionMethod(int value) {
        if (value < 0 || value > 3) {
            throw new IllegalArgumentException(value + " is not a valid enum EncryptionMethod");
        }
        return value;
    }

    /**
     * True on API 26 and later.
     */
    public static boolean isAtLeastOreo() {
        return SDK_INT >= Build.VERSION_CODES.O;
    }

    public static List<ConnectionEntry> readNetConnections(String path)
            throws FileNotFoundException, UnknownHostException {
        ArrayList<ConnectionEntry> connections = new ArrayList<>();
        File procNetTcp = new File(path);
        Scanner scanner = null;
        try {
            scanner = new Scanner(procNetTcp);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Trimming first removes the leading spaces that align the columns, so split does
                // not produce an empty first part.
                line = line.trim();
                if (line.startsWith("sl")) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                String status = parts[3];
                int user = Integer.parseInt(parts[7]);
                InetAddress localAddress = parseHexAddress(parts[1].split(":")[0]);
                int localPort = Integer.parseInt(parts[1].split(":")[1], 16);
                InetAddress remoteAddress = parseHexAddress(parts[2].split(":")[0]);
                int remotePort = Integer.parseInt(parts[2].split(":")[1], 16);
                connections.add(new ConnectionEntry(localAddress, localPort, remoteAddress, remotePort, status, user));
            }
            return connections;
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
    }

    /**
     * Performs the same test as isAtLeastLollipop.
     */
    public static boolean isAtLeastLollipopApi() {
        return SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Logs with tag Ads at verbose level, and only when isDebugLoggingEnabled returns true.
     */
    public static void logVerbose(String message) {
        if (isDebugLoggingEnabled()) {
            Log.v("Ads", message);
        }
    }

    /**
     * Performs the same test as isAtLeastNougat.
     */
    public static boolean isAtLeastNougatApi() {
        return SDK_INT >= Build.VERSION_CODES.N;
    }

    /** Logs the message when the w40.A2 flag is enabled. */
    public static void logDebugIfEnabled(String message) {
        m40<Boolean> flag = w40.A2;
        if (p10.g().a(flag).booleanValue()) {
            u2.b(message);
        }
    }

    /**
     * True only when u2.a(2) is true and the value read for w40.k1 through p10.g() is true. That
     * value is not read when the first test fails.
     */
    public static boolean isDebugLoggingEnabled() {
        if (u2.a(2)) {
            m40<Boolean> flag = w40.k1;
            if (p10.g().a(flag).booleanValue()) {
                return true;
            }
        }
        return false;
    }
}
