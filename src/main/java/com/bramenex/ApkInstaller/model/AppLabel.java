/*
 * Mutable pair of an app's icon and its label text.
 */
package com.bramenex.ApkInstaller.model;

import android.graphics.drawable.Drawable;

public class AppLabel {
	public Drawable icon;
	public CharSequence label;
}
