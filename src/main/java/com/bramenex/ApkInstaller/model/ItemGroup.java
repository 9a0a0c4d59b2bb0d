/*
 * A titled group of ComponentInfo items listed under one heading.
 */
package com.bramenex.ApkInstaller.model;

import com.bramenex.ApkInstaller.helper.ComponentHelper.ComponentInfo;

import java.util.List;

public class ItemGroup {
	public String title;
	public List<ComponentInfo> items;
}
