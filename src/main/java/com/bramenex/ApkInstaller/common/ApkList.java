package com.bramenex.ApkInstaller.common;

import com.bramenex.ApkInstaller.helper.AppComparators;
import com.bramenex.ApkInstaller.model.AppDetail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApkList {
	public volatile CopyOnWriteArrayList<AppDetail> items;
	public Map<String, AppDetail> itemsByPackage;
	
	public ApkList() {
		items = new CopyOnWriteArrayList<AppDetail>();
		itemsByPackage = new HashMap<String, AppDetail>();
	}
	
	public synchronized void sort(int column, int sortDirection) {
		Comparator<? super AppDetail> comparator = null;
		// Sorts a snapshot copy, then replaces the list in one step, so a reader on another thread
		// sees the old order or the new, never a cleared list. An unknown column leaves the order
		// unchanged.
		List<AppDetail> list = Arrays.asList(items.toArray(new AppDetail[0]));
		
		switch (column) {
		case 0:
			comparator = new AppComparators.DisplayNameComparator(sortDirection);
			Collections.sort(list, comparator);
			break;
		case 1:
			comparator = new AppComparators.AppNameComparator(sortDirection);
			Collections.sort(list, comparator);
			break;
		case 2:
			comparator = new AppComparators.TotalSizeComparator(sortDirection);
			Collections.sort(list, comparator);
			break;
		case 3:
			comparator = new AppComparators.UpdateTimeComparator(sortDirection);
			Collections.sort(list, comparator);
			break;
		}
		
		items = new CopyOnWriteArrayList<AppDetail>(list);
	}
	
	public synchronized void mergeItems(List<AppDetail> list) {
		// Drops current items that are not in the new list, compared with AppDetail.equals.
		items.retainAll(list);

		for (AppDetail item : list) {
			// An existing object for the package is reused, so only key, packageName, path and
			// versionCode are refreshed. Its other fields are kept.
			AppDetail currentItem = itemsByPackage.get(item.packageName);
			
			if (currentItem == null) {
				itemsByPackage.put(item.packageName, item);
				currentItem = item;
			} else {
				currentItem.key = item.key;
				currentItem.packageName = item.packageName;
				currentItem.path = item.path;
				currentItem.versionCode = item.versionCode;
			}
			
			// The contains check uses equals, so an item already in the list is not added twice.
			if (!items.contains(currentItem)) {
				items.add(currentItem);
			}
		}
	}
}
