package com.bramenex.ApkInstaller.common;

/**
 * Plain mutable holder. All flags start false.
 */
public class StateFlags {	
	public boolean enabled;
	public boolean visible;
	public boolean expanded;
}
