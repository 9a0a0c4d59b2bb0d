package com.bramenex.ApkInstaller.model;

/**
 * ItemState plus path, name, summary, selection flag and rank.
 */
public class DetailedState extends ItemState{
    public String path;
    public String name;
    public String summary;
    public boolean selected;
    public int rank;
}
