/*
 * Snapshots the default display's real size once, in the constructor, and answers width, height
 * and a grid unit from that snapshot. Orientation and framework dimensions are read from the
 * Context's resources on each call.
 */
package com.bramenex.ApkInstaller.ui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenMetrics
{
	private Point screenSize;
	private Context context;

	public ScreenMetrics(Context c)
	{
		context = c;
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics metrics = new DisplayMetrics();
	    Display display = wm.getDefaultDisplay();
	    display.getMetrics(metrics);
	    screenSize = new Point();
	    // Below API 17 getRealSize is not called, so screenSize stays 0×0 and the size getters and
	    // grid unit return 0.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	        display.getRealSize(screenSize);
	}

	public int getGridUnit()
	{
		// The grid unit is one twentieth of the shorter side; for 1080×1920 it is 1080 / 20 = 54.
		return (screenSize.y > screenSize.x)?(screenSize.x / 20) : (screenSize.y / 20);
	}

	public int getDimensionByName(String dimens)
	{
		int resourceId;
		int result = 0;
		Resources res = context.getResources();
	    // Looks in the framework's "android" package; getIdentifier returns 0 for an unknown name,
	    // so the method then returns 0.
	    resourceId = res.getIdentifier(dimens, "dimen", "android");
	    if (resourceId > 0)
	    {
	    	result = res.getDimensionPixelSize(resourceId);
	    }
	    return result;
	}

	public int getScreenHeight()
	{
		return screenSize.y;
	}

	public int getScreenWidth()
	{
		return screenSize.x;
	}

	public boolean isLandscape()
	{
		// Read live from the configuration, unlike the size snapshot taken in the constructor.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

}
