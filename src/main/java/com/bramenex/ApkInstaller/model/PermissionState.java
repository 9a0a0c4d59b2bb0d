/*
 * Three outcomes of a permission check: granted, denied, or error.
 */
package com.bramenex.ApkInstaller.model;

public enum PermissionState {
    GRANTED,
    DENIED,
    ERROR
}
