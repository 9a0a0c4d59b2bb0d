/*
 * Holds one raw Res_value data word, unchanged from construction, with no type tag kept beside it.
 */
package com.bramenex.ApkInstaller.util.xml.arsc;

/**
 * A Res_value's data: for a string or file path, its index in the table's global string pool.
 */
public class ResourceValue {
	private final int data;

	ResourceValue(int data) {
		this.data = data;
	}

	public int getData() {
		return data;
	}
}
