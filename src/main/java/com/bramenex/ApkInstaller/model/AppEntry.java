/*
 * Pairs a package name with its label; InstalledAppsLoader stores one per uid.
 */
package com.bramenex.ApkInstaller.model;

public class AppEntry {
	public String packageName;
	public CharSequence label;

	public AppEntry(String packageName, CharSequence label) {
		this.packageName = packageName;
		this.label = label;
	}
}
