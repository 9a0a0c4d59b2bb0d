/*
 * Public mutable fields set unchanged from the constructor's arguments. sourcePath is where the
 * copy reads from, and state is the field later rewritten with the outcome.
 */
package com.bramenex.ApkInstaller.model;

/**
 * One app chosen for backup, as ApkUtils.getAppSummary builds it; ApkCopyTask sets state to 1
 * (copied), -2 (copied with a warning) or -1 (failed), which BackupReport shows.
 */
public class AppItem {
	public String label;
	public String packageName;
	public String sourcePath;
	public long size;
	public int state;

	public AppItem(String label, String packageName, String sourcePath, long size, int state) {
		this.label = label;
		this.packageName = packageName;
		this.sourcePath = sourcePath;
		this.size = size;
		this.state = state;
	}
}
