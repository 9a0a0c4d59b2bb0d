/*
 * One signature reply entry made of two public string fields.
 */
package com.bramenex.ApkInstaller.bean;

public class SignatureResponseEntry {

    public String p;
    public String s;

}
