/*
 * Plain mutable holder for one row's icon resource, label and status.
 */
package com.bramenex.ApkInstaller.model;

/**
 * A row of the PC screen; status 0 enabled, 1 disabled, 2 the PC-version label.
 */
public class AdbItem {
	public int icon;
	public String label;
	public int status;

	public AdbItem(int icon, String label, int status) {
		this.icon = icon;
		this.label = label;
		this.status = status;
	}
}
