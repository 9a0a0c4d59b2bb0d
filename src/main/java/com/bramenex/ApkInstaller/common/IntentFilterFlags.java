/*
 * Marks whether an intent filter has the main action and the default and launcher categories.
 */
package com.bramenex.ApkInstaller.common;

/**
 * Plain mutable holder. All flags start false.
 */
public class IntentFilterFlags {	
	public boolean hasMainAction;
	public boolean hasDefaultCategory;
	public boolean hasLauncherCategory;
}
