/*
 * Immutable pair of a type id and the offset of that type's entry group, set by code in this
 * package and only read through the two getters.
 */
package com.bramenex.ApkInstaller.util.xml.arsc;

/**
 * A type spec: the type's id (the 0x00TT0000 bits of its resource ids) and the offset of its entry
 * group in the package.
 */
public class ResourceTypeSpec {
	private final int typeId;
	private final int entryOffset;

	ResourceTypeSpec(int typeId, int entryOffset) {
		this.typeId = typeId;
		this.entryOffset = entryOffset;
	}

	public int getTypeId() {
		return typeId;
	}

	public int getEntryOffset() {
		return entryOffset;
	}
}
