/*
 * Walks the child chunks of a resource table chunk once, in the constructor, keeping the string
 * pool chunk and building a ResourcePackage for each package chunk. The getters then only hand
 * back what that walk found, with no further reading of the buffer.
 */
package com.bramenex.ApkInstaller.util.xml.arsc;

import com.bramenex.ApkInstaller.common.xml.chunk.BinaryXmlReader;
import com.bramenex.ApkInstaller.common.xml.chunk.ResourceChunk;
import com.bramenex.ApkInstaller.common.xml.chunk.StringPoolChunk;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The resources.arsc table (type 0x0002): the global string pool and the packages.
 */
public class ResourceTable extends ResourceChunk {
	private final List<ResourcePackage> packages = new ArrayList<>();
	private StringPoolChunk stringPool;

	public ResourceTable(ByteBuffer buf, int start) {
		int end = BinaryXmlReader.next(buf, start);
		// Each step goes through BinaryXmlReader.next until the table's end. Chunk types other
		// than 0x0001 and 0x0200 are passed over, and a later 0x0001 chunk would replace an
		// earlier one.
		for (int pos = BinaryXmlReader.body(buf, start); pos < end; pos = BinaryXmlReader.next(buf, pos)) {
			int type = buf.getShort(pos);
			if (type == 0x0001) {
				stringPool = new StringPoolChunk(buf, pos);
			} else if (type == 0x0200) {
				packages.add(new ResourcePackage(buf, pos));
			}
		}
	}

	public Collection<ResourcePackage> getPackages() {
		return packages;
	}

	/**
	 * The global string pool: string values and file paths of every package.
	 */
	public StringPoolChunk getStringPool() {
		return stringPool;
	}
}
