package com.bramenex.ApkInstaller.model;

public class UidEntry {
	/**
	 * A name paired with a numeric uid.
	 */
	public String name;
	public int uid;
}
