/*
 * Horizontally scrolling container with both scroll bars hidden; the shorter constructors chain to
 * the three-argument one, so the bars are hidden however the view is created.
 */
package com.bramenex.ApkInstaller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class NavigationView extends HorizontalScrollView {

	public NavigationView(Context context) {
		this(context, null);
	}

	public NavigationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
	}
}
