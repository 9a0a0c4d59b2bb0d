/*
 * Hands back the entry group's own configs collection as it is, without copying, filtering or
 * reordering it.
 */
package lib.res;

import com.bramenex.ApkInstaller.util.xml.arsc.ResourceEntryGroup;

import java.util.Collection;

public final class ConfigSelector {
	/**
	 * The configurations of a type's entry group, one group each, in table order.
	 */
	public static Collection<ResourceEntryGroup> select(ResourceEntryGroup group) {
		return group.configs;
	}
}
