/*
 * A titled section with CodeEntry rows and lists of DetailedState groups.
 */
package com.bramenex.ApkInstaller.model;

import java.util.List;

public class Section {
    public String title;
    public List<CodeEntry> entries;
    public List<List<DetailedState>> groups;
}
