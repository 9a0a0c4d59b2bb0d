/*
 * Parses one type chunk of a resource table into a map from entry index to a single 32-bit value.
 * It also serves as the per-type container that ResourcePackage fills with one parsed group per
 * configuration. Dense, sparse and 16-bit offset tables are all handled. Absent entries are
 * skipped, and only simple or compact values are kept, each wrapped in a ResourceValue built from
 * the raw data word.
 */
package com.bramenex.ApkInstaller.util.xml.arsc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A type's entries in one configuration (a type chunk, 0x0201). The group a package holds for a
 * type has no config or entries of its own, only its configurations.
 */
public class ResourceEntryGroup {
	/** The type's configurations in table order; empty in a configuration's own group. */
	public final List<ResourceEntryGroup> configs = new ArrayList<>();
	/**
	 * LinkedHashMap keeps entries in the order the offset table lists them.
	 */
	private final Map<Integer, ResourceEntryValue> entries = new LinkedHashMap<>();
	private final ResourceTypeConfig config;

	/**
	 * The empty per-type container: no config and no entries, only the configs list.
	 */
	ResourceEntryGroup() {
		config = null;
	}

	ResourceEntryGroup(ByteBuffer buf, int start) {
		// Header: chunk header, uint8 id, uint8 flags, uint16 reserved, uint32 entryCount,
		// uint32 entriesStart, ResTable_config; the entry offsets follow the header.
		int typeFlags = buf.get(start + 9);
		int count = buf.getInt(start + 12);
		// entriesStart counts from the chunk start, like the header size that locates the offset
		// table.
		int entriesStart = start + buf.getInt(start + 16);
		// ResTable_config starts right after the 20 bytes of fixed header.
		config = new ResourceTypeConfig(buf, start + 20);
		int offsets = start + (buf.getShort(start + 2) & 0xffff);
		for (int i = 0; i < count; i++) {
			// In dense tables an entry's index is its position; only the sparse form stores the
			// index.
			int index = i;
			int offset;
			if ((typeFlags & 0x01) != 0) {
				// FLAG_SPARSE: pairs of uint16 entry index and uint16 offset / 4
				index = buf.getShort(offsets + i * 4) & 0xffff;
				// A stored 5 means byte 20 from entriesStart.
				offset = (buf.getShort(offsets + i * 4 + 2) & 0xffff) * 4;
			} else if ((typeFlags & 0x02) != 0) {
				// FLAG_OFFSET16: uint16 offset / 4, 0xffff for no entry
				offset = buf.getShort(offsets + i * 2) & 0xffff;
				// A stored 0x0003 gives 12, and 0xffff gives -1.
				offset = offset == 0xffff ? -1 : offset * 4;
			} else {
				// Dense 32-bit offsets use 0xffffffff, read as -1, for an absent entry.
				offset = buf.getInt(offsets + i * 4);
			}
			if (offset == -1) {
				continue;
			}
			// Entry: uint16 size, uint16 flags, uint32 key, then a Res_value (simple) or a map
			int pos = entriesStart + offset;
			int entryFlags = buf.getShort(pos + 2) & 0xffff;
			if ((entryFlags & 0x0008) != 0) {
				// FLAG_COMPACT: the data follows the flags directly
				entries.put(index, new ResourceEntryValue(new ResourceValue(buf.getInt(pos + 4))));
			} else if ((entryFlags & 0x0001) == 0) {
				// The entry's size field gives where its Res_value starts; the data word follows
				// that value's size, reserved and type bytes at +4.
				int valuePos = pos + (buf.getShort(pos) & 0xffff);
				entries.put(index, new ResourceEntryValue(new ResourceValue(buf.getInt(valuePos + 4))));
			}
			// FLAG_COMPLEX entries (styles, arrays, plurals...) hold a map of values, not one
			// value, and are left out.
		}
	}

	public ResourceTypeConfig getConfig() {
		return config;
	}

	/** Entry index (the low 16 bits of a resource id) to entry. */
	public Map<Integer, ResourceEntryValue> getEntries() {
		return entries;
	}

	public static class ResourceEntryValue {
		private final ResourceValue value;

		ResourceEntryValue(ResourceValue value) {
			this.value = value;
		}

		public ResourceValue getValue() {
			return value;
		}
	}
}
