package com.bramenex.ApkInstaller.model;

import java.util.HashMap;
import java.util.Map;

public class ConfigEntry{
    public String key;
    public String value;
    /**
     * Created empty with each entry, so puts need no null check.
     */
    public Map<Integer, String> codeNames = new HashMap<Integer, String>();
}
