/*
 * Reads a package chunk's children in order. Each type spec gets a fresh entry group, and later
 * type chunks of the same type fill that group with their configurations. ResourceTypeSpec records
 * the group's index in groups, and getEntryGroup takes that index back, so the set and the list
 * must stay in step.
 */
package com.bramenex.ApkInstaller.util.xml.arsc;

import apk.util.ApkUtils;

import com.bramenex.ApkInstaller.common.xml.chunk.BinaryXmlReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A package chunk (type 0x0200). Each type spec (0x0202) gives one ResourceTypeSpec and one entry
 * group; each type chunk (0x0201) of that type adds one configuration to the group. The type and
 * key string pools are not kept.
 */
public class ResourcePackage {
	private final String name;
	private final Set<ResourceTypeSpec> typeSpecs = new LinkedHashSet<>();
	private final List<ResourceEntryGroup> groups = new ArrayList<>();

	ResourcePackage(ByteBuffer buf, int start) {
		// Header: chunk header, uint32 id, char16 name[128], ...
		name = ApkUtils.readUtf16String(buf, start + 12);
		// Type id to its group, so each type chunk finds the group its spec created.
		Map<Integer, ResourceEntryGroup> byType = new HashMap<>();
		int end = BinaryXmlReader.next(buf, start);
		for (int pos = BinaryXmlReader.body(buf, start); pos < end; pos = BinaryXmlReader.next(buf, pos)) {
			int type = buf.getShort(pos);
			// In both chunk kinds the type id is the first byte after the 8-byte header.
			int typeId = buf.get(pos + 8) & 0xff;
			if (type == 0x0202) {
				// groups.size() before the add is the index the new group receives.
				typeSpecs.add(new ResourceTypeSpec(typeId, groups.size()));
				ResourceEntryGroup group = new ResourceEntryGroup();
				groups.add(group);
				byType.put(typeId, group);
			} else if (type == 0x0201) {
				// The type spec must come before its type chunks, or this lookup gives null.
				byType.get(typeId).configs.add(new ResourceEntryGroup(buf, pos));
			}
		}
	}

	public String getName() {
		return name;
	}

	/** One per resource type, in table order. */
	public Set<ResourceTypeSpec> getTypeSpecs() {
		return typeSpecs;
	}

	/** The group of a type, by its ResourceTypeSpec's entry offset. */
	public ResourceEntryGroup getEntryGroup(int entryOffset) {
		return groups.get(entryOffset);
	}
}
