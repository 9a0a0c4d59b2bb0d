package com.bramenex.ApkInstaller.model;

/**
 * ItemState plus class name, permission, label, exported flag and rank.
 */
public class DetailedState extends ItemState{
    public String className;
    public String permission;
    public String label;
    public boolean exported;
    public int rank;
}
