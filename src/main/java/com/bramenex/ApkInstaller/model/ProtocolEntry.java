/*
 * Describes one network table: whether it is TCP, its display label, and the proc file path to
 * read.
 */
package com.bramenex.ApkInstaller.model;

public class ProtocolEntry {
    public boolean tcp;
    public String label;
    public String procPath;

    public ProtocolEntry(boolean tcp, String label, String path) {
        this.tcp = tcp;
        this.label = label;
        this.procPath = path;
    }
}
