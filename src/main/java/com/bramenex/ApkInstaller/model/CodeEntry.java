package com.bramenex.ApkInstaller.model;

/**
 * One code with its label and a count.
 */
public class CodeEntry {
    public int code;
    public String label;
    public int count;
}
