/*
 * Plain mutable holder; riskLevel is a bare int with no range check.
 */
package com.bramenex.ApkInstaller.model;

public class PermissionEntry {
	/**
	 * A permission name paired with its risk level.
	 */
	public String name;
	public int riskLevel;
}
