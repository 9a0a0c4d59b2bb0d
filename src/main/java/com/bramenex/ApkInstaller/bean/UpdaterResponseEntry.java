/*
 * One updater reply entry made of three strings and two ints.
 */
package com.bramenex.ApkInstaller.bean;

public class UpdaterResponseEntry {

    public String p;
    public int v;
    public String d;
    public String c;
    public int l;

}
