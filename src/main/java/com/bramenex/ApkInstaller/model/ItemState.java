package com.bramenex.ApkInstaller.model;

/**
 * Base state that DetailedState extends with text and the exported flag.
 */
public class ItemState {
    public boolean inLauncher;
    public boolean hasDefaultCategory;
    public int level;
}
