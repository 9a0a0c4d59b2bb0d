/*
 * Callback receiving the index of the tab that has just become current.
 */
package com.bramenex.ApkInstaller.widget;

/**
 * Told which tab became current (WebFragment).
 */
public interface TabChangeListener {
	void onTabChanged(int position);
}
