/*
 * Supplies the Main screen grid with two plain one-line text rows, both read from string resources
 * through the context it is given.
 */
package com.bramenex.ApkInstaller.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.bramenex.ApkInstaller.R;

/**
 * The cells of the older Main screen's grid, in the order its click listener reads them: the
 * installer, then the featured apps.
 */
public class MainGridAdapter extends ArrayAdapter<String> {
	public MainGridAdapter(Context context) {
		// The array order fixes each position: 0 is the install label and 1 the featured apps
		// label.
		super(context, android.R.layout.simple_list_item_1, new String[] {
				context.getString(R.string.label_install), context.getString(R.string.item_featured_apps)});
	}
}
