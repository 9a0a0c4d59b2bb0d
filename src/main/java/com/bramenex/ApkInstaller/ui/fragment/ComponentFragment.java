/*
 * Shows an application's components in an expandable list filled by a ComponentLoader. onCreate
 * reads the package name and archive flag from the arguments and creates the adapter, onCreateView
 * wires the list and its empty view, and onActivityCreated starts the loader. The loader's result
 * replaces the adapter's data. The empty view doubles as a status line: it reads loading while the
 * loader is created and switches to the no-items text if the loaded section holds nothing.
 */
package com.bramenex.ApkInstaller.ui.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.ui.loader.ComponentLoader;
import com.bramenex.ApkInstaller.model.Section;
import com.bramenex.ApkInstaller.ui.adapter.ComponentListAdapter;
import com.bramenex.ApkInstaller.widget.ExpandableListViewExtended;

/**
 * A fragment for component screen content.
 *
 * This fragment uses {@link android.app.LoaderManager.LoaderCallbacks} in order to keep the component
 * list up to date.
 */
public class ComponentFragment extends Fragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Section>, ExpandableListView.OnChildClickListener {
    String packageName;
    Context context;
    boolean fromArchive;
    TextView emptyView;
    ComponentListAdapter adapter;
    ExpandableListViewExtended listView;

    /**
     * Runs after onCreateView, so emptyView already exists when onCreateLoader writes to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 30 keys this loader in the fragment's LoaderManager. If a loader with that id already
        // exists, it is reused and its last result is redelivered instead of a new loader being
        // created.
        getLoaderManager().initLoader(30, getArguments(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        context.getPackageManager();
        // Arguments must be set: "ke" holds the package name and "hs" the fromArchive flag passed
        // to the loader.
        if(getArguments().containsKey("ke"))
            packageName = getArguments().getString("ke");
        if(getArguments().containsKey("hs"))
            fromArchive = getArguments().getBoolean("hs");
        adapter = new ComponentListAdapter(context);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // not needed
    }

    @Override
    public void onLoadFinished(Loader<Section> loader, Section section) {
        // A null section leaves the previous list and the loading text in place.
        if (section != null) {
            // The section title is passed to the adapter as its package name.
            adapter.setPackageName(section.title);
            adapter.setData(section.entries, section.groups);
            adapter.notifyDataSetChanged();
            if (adapter.isEmpty())
                emptyView.setText(R.string.no_items_to_show);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public Loader<Section> onCreateLoader(int id, Bundle args) {
        emptyView.setText(R.string.loading);
        // The loader takes packageName and fromArchive as read in onCreate; the args bundle is not
        // consulted here.
        return new ComponentLoader(context, fromArchive, packageName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pager_component, container, false);
        emptyView = (TextView) root.findViewById(android.R.id.empty);
        listView = root.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnChildClickListener(this);
        return root;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves the click unhandled, so the list's default child-click handling
        // applies.
        return false;
    }
}
