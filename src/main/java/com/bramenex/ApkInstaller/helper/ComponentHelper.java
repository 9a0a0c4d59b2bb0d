/*
 * Lists the activities, aliases, services, receivers and providers declared in an APK manifest,
 * read either from an archive file or from an installed package. loadComponents resolves the
 * package, opens the binary AndroidManifest.xml through an AssetManager and hands the parser to
 * parseComponents. parseComponents walks the XML events and builds one ComponentInfo per component
 * tag, holding its kind level, attribute pairs and launcher flags. The packageName field is set by
 * loadComponents and read by parseComponents, so parseComponents depends on an earlier
 * loadComponents call on the same instance.
 */
package com.bramenex.ApkInstaller.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import apk.util.ApkUtils;

import com.bramenex.ApkInstaller.common.IntentFilterFlags;
import com.bramenex.ApkInstaller.model.ItemGroup;
import com.bramenex.ApkInstaller.model.ItemState;

import java.util.ArrayList;
import java.util.List;

public class ComponentHelper {

    Context context;
    String packageName;

    public ComponentHelper(Context context){
        this.context=context;
    }

    /**
     * isLocal true means filePath is an archive path; false means it is an installed package name.
     * Null comes back only when the package cannot be resolved; a failure after that still returns
     * a group whose items are null.
     */
    public ItemGroup loadComponents(boolean isLocal, String filePath){
        PackageInfo packageInfo;
        List<ComponentInfo> components=null;
        XmlResourceParser parser=null;
        AssetManager assetManager=null;
        if(isLocal){
            packageInfo=context.getPackageManager().getPackageArchiveInfo(filePath, 0);
            if(packageInfo==null){
                return null;
            }
        } else {
            try {
                packageInfo=context.getPackageManager().getPackageInfo(filePath, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        packageName=packageInfo.packageName;
        ItemGroup group=new ItemGroup();
        group.title=packageName;
        try {
            if(isLocal){
                // addAssetPath is hidden API, so it is reached by reflection
                assetManager=AssetManager.class.newInstance();
                assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, filePath);
            } else {
                Context targetContext=context.createPackageContext(packageInfo.packageName, 0);
                assetManager=targetContext.getAssets();
            }
            parser=assetManager.openXmlResourceParser("AndroidManifest.xml");
            Resources resources=context.getResources();
            // Resources built over the target's assets but with this app's display metrics and
            // configuration, so manifest references resolve against the target package's own
            // resources.
            Resources targetResources=new Resources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
            components=parseComponents(parser, targetResources);
        } catch (Exception e) {
            Log.e("ComponentHelper","="+e.getMessage());
        } finally {
            if(parser!=null){
                parser.close();
            }
            // Only the AssetManager created here is closed; the other one comes from the target
            // package context's getAssets.
            if(isLocal && assetManager!=null){
                assetManager.close();
            }
        }
        group.items=components;
        return group;
    }

    /**
     * Any exception ends the walk and returns the components finished so far; a component is added
     * only once its closing tag is reached.
     */
    public List<ComponentInfo> parseComponents(XmlResourceParser parser, Resources resources){
        List<ComponentInfo> components=new ArrayList<>();
        try {
            String tagName;
            ComponentInfo component=null;
            int event = parser.getEventType();
            while(event!=XmlResourceParser.END_DOCUMENT){
                tagName=parser.getName();
                switch(event){
                    case XmlResourceParser.START_TAG:
                        if(tagName.equalsIgnoreCase("activity-alias") || tagName.equalsIgnoreCase("activity") || tagName.equalsIgnoreCase("service") || tagName.equalsIgnoreCase("provider") || tagName.equalsIgnoreCase("receiver")){
                            component=new ComponentInfo();
                            // Kind code: 100 for activity and activity-alias, 200 for service, 300
                            // for receiver, 400 for provider, the only tag left.
                            component.info.level=tagName.equalsIgnoreCase("activity-alias")||tagName.equalsIgnoreCase("activity")?100:tagName.equalsIgnoreCase("service")?200:tagName.equalsIgnoreCase("receiver")?300:400;
                            // Runs while the parser still sits on the component's start tag, whose
                            // attributes are being read.
                            component.filters=ApkUtils.parseManifestAttributes(parser,resources,packageName);
                        }
                        // Filters are read only until the component has both the DEFAULT category
                        // and a launcher entry; later filters are skipped.
                        if(tagName.equals("intent-filter") && (!component.info.hasDefaultCategory || !component.info.inLauncher)){
                            try {
                                // A failure while parsing one filter is swallowed, so the walk
                                // carries on with the next event.
                                IntentFilterFlags filterFlags=ApkUtils.parseIntentFilter(parser);
                                if(filterFlags.hasDefaultCategory){
                                    component.info.hasDefaultCategory=true;
                                }
                                // A launcher entry needs both the MAIN action and the LAUNCHER
                                // category in one filter; a filter with only LAUNCHER leaves
                                // inLauncher false.
                                if(filterFlags.hasLauncherCategory && filterFlags.hasMainAction){
                                    component.info.inLauncher=true;
                                }
                            } catch (Exception ignored){
                            }
                        }
                        break;
                    case XmlResourceParser.END_TAG:
                        if(tagName.equalsIgnoreCase("activity-alias") || tagName.equalsIgnoreCase("activity") || tagName.equalsIgnoreCase("service") || tagName.equalsIgnoreCase("provider") || tagName.equalsIgnoreCase("receiver")){
                            if(component!=null){
                                components.add(component);
                                // Reset after adding so each component goes into the list once.
                                component=null;
                            }
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception ignored){
        }
        return components;
    }

    /**
     * Couples the ItemState flags and level with the attribute pairs read from the component tag.
     */
    public static class ComponentInfo {
        public ItemState info=new ItemState();
        public List<NamePair> filters;
    }

    public static class NamePair {
        public NamePair(String filterName,String filterLabel){
            name=filterName;
            label=filterLabel;
        }
        public String name;
        public String label;
    }

}
