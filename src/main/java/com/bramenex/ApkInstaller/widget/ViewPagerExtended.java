/*
 * A ViewPager that adds a context-only constructor, which passes null attributes to the
 * two-argument one.
 */
package com.bramenex.ApkInstaller.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerExtended extends ViewPager {

	public ViewPagerExtended(Context context) {
		this(context, null);
	}

	public ViewPagerExtended(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
