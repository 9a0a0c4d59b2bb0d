package com.bramenex.ApkInstaller.model;

/**
 * Base state that DetailedState extends with text and selection.
 */
public class ItemState {
    public boolean visible;
    public boolean enabled;
    public int level;
}
