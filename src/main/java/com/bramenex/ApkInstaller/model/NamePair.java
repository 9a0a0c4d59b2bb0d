/*
 * Holds a name and its value as two strings, set together.
 */
package com.bramenex.ApkInstaller.model;

public class NamePair {
    public String name;
    public String value;

    public NamePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
