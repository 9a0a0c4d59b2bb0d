/*
 * Runs on a loader thread to turn a package's components, read from an APK file or an installed
 * package, into a Section grouped by component kind. loadInBackground takes ComponentHelper's item
 * group, builds a DetailedState for each component from its name/value pairs and info, and files
 * it under a group keyed by level, creating a CodeEntry header the first time a level appears. The
 * fields groups, groupedComponents and indexByType carry that state through one load, and
 * onStartLoading replaces or clears them before forceLoad so each load begins empty. After
 * filling, headers and groups are sorted by level, components within each group by componentOrder,
 * and ranks are numbered.
 */
package com.bramenex.ApkInstaller.ui.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.helper.AppComparators;
import com.bramenex.ApkInstaller.helper.ComponentHelper;
import com.bramenex.ApkInstaller.model.CodeEntry;
import com.bramenex.ApkInstaller.model.DetailedState;
import com.bramenex.ApkInstaller.model.ItemGroup;
import com.bramenex.ApkInstaller.model.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentLoader extends AsyncTaskLoader<Section> {
    boolean fromArchive;
    String packagePath;
    Context context;
    List<CodeEntry> groups = new ArrayList<>();
    List<List<DetailedState>> groupedComponents = new ArrayList<>();
    /**
     * Maps a component level to its position in groups and groupedComponents, in the order the
     * levels are first met.
     */
    Map<Integer, Integer> indexByType;

    public ComponentLoader(Context context, boolean fromArchive, String packagePath) {
        super(context);
        this.context = context;
        indexByType = new HashMap<>();
        this.fromArchive = fromArchive;
        this.packagePath = packagePath;
    }

    @Override
    public Section loadInBackground() {
        ComponentHelper helper = new ComponentHelper(context);
        ItemGroup itemGroup = helper.loadComponents(fromArchive, packagePath);
        // Stays null when ComponentHelper returns no group, and that null becomes the loader's
        // result.
        Section section = null;
        if(itemGroup != null) {
            section = new Section();
            section.title = itemGroup.title;
            for (ComponentHelper.ComponentInfo component : itemGroup.items) {
                DetailedState child = new DetailedState();
                if (component.filters != null) {
                    // Maps filter attributes: name to className, label to label, exported=="true" to
                    // exported, permission to permission. Other names are ignored, and a repeated name
                    // overwrites the earlier value.
                    for (ComponentHelper.NamePair pair : component.filters) {
                        if (pair.name.equals("name"))
                            child.className = pair.label;
                        if (pair.name.equals("label"))
                            child.label = pair.label;
                        if (pair.name.equals("exported"))
                            child.exported = pair.label.equals("true");
                        if (pair.name.equals("permission"))
                            child.permission = pair.label;
                    }
                }
                child.level = component.info.level;
                child.hasDefaultCategory = component.info.hasDefaultCategory;
                child.inLauncher = component.info.inLauncher;
                int level = child.level;
                // A new level gets the next free position, which equals the current map size.
                // Example: levels 200, 100, 200 in turn map 200 to 0 and 100 to 1, and the third
                // component reuses index 0.
                int currIndex = indexByType.size();
                int index = 0;
                if (currIndex == 0) {
                    indexByType.put(level, 0);
                } else {
                    if (indexByType.get(level) == null) {
                        indexByType.put(level, currIndex);
                        index = currIndex;
                    } else {
                        index = indexByType.get(level);
                    }
                }
                // True only for a level just added, because its index then equals groups.size();
                // the insert at that index therefore appends, keeping groups and groupedComponents
                // the same length.
                if (index > groups.size() - 1) {
                    // 100: activity, 200: service, 300: receiver, otherwise content provider
                    CodeEntry entry = new CodeEntry();
                    entry.level = child.level;
                    entry.label = child.level == 100 ? "Activity" :
                            (child.level == 200 ? "Service" :
                                    (child.level == 300 ? "Receiver" : "Content Provider"));
                    // iconId is the drawable resource id used as the group's icon.
                    entry.iconId = child.level == 100 ? R.drawable.ic_activity :
                            (child.level == 200 ? R.drawable.ic_service :
                                    (child.level == 300 ? R.drawable.ic_receiver : R.drawable.ic_provider));
                    groups.add(entry);
                    groupedComponents.add(index, new ArrayList<DetailedState>());
                }
                groupedComponents.get(index).add(child);
            }
            // groups is sorted by level and groupedComponents by first-element level. Both use the
            // level values, so the two lists line up by index after sorting.
            Collections.sort(groups, AppComparators.levelOrder);
            for (int i = 0; i < groups.size(); i++) {
                Collections.sort(groupedComponents.get(i), AppComparators.componentOrder);
            }
            Collections.sort(groupedComponents, AppComparators.groupOrder);
            // rank is each component's 1-based position in its sorted group, so the third
            // component of a group gets rank 3.
            for (int i = 0; i < groups.size(); i++)
                for (int j = 0; j < groupedComponents.get(i).size(); j++)
                    groupedComponents.get(i).get(j).rank = j + 1;
            section.groups = groupedComponents;
            section.entries = groups;
        }
        return section;
    }

    @Override
    protected void onStartLoading() {
        // New lists for loadInBackground to append to, so a restarted load does not add duplicate
        // groups, nor empty the lists of the Section already delivered.
        groups = new ArrayList<>();
        groupedComponents = new ArrayList<>();
        // indexByType is never handed to the Section, so clearing it in place is enough.
        indexByType.clear();
        forceLoad();
    }
}
