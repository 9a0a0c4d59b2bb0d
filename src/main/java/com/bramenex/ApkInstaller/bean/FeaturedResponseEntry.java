/*
 * One featured reply entry made of five public string fields.
 */
package com.bramenex.ApkInstaller.bean;

public class FeaturedResponseEntry {

    public String p;
    public String i;
    public String t;
    public String s;
    public String d;

}
