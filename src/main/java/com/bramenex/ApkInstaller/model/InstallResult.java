/*
 * Result values for an install step: OK, or one of four failure reasons.
 */
package com.bramenex.ApkInstaller.model;

public enum InstallResult {
	SELECTED_INCORRECT_INTERNAL,
	SELECTED_INCORRECT_NOT_ROOT,
	SDCARD_UNAVAILABLE,
	PERMISSION_DENIED,
	OK,
}
