/*
 * Holds a default label, a label, and icon paths keyed by integer.
 */
package com.bramenex.ApkInstaller.model;

import java.util.HashMap;
import java.util.Map;

public class ConfigEntry{
    public String defaultLabel;
    public String label;
    /**
     * Created empty with each entry, so it is never null on a new object.
     */
    public Map<Integer, String> iconPaths = new HashMap<Integer, String>();
}
