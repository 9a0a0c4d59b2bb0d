package com.bramenex.ApkInstaller.widget;

/**
 * Tag interface without members.
 * 
 */

public interface Marker {
}
