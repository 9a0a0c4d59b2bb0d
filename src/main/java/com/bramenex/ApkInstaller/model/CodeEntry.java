package com.bramenex.ApkInstaller.model;

/**
 * One component level with its label and icon.
 */
public class CodeEntry {
    public int level;
    public String label;
    public int iconId;
}
