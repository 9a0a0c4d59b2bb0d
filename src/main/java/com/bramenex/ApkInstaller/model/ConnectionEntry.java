/*
 * Plain holder with public mutable fields for one parsed socket line: the local and remote
 * endpoints, the raw state text and the owning uid.
 */
package com.bramenex.ApkInstaller.model;

import java.net.InetAddress;

/**
 * One line of a /proc/net table; state is the raw hex text of the state column.
 */
public class ConnectionEntry {
    public InetAddress localAddress;
    public int localPort;
    public InetAddress remoteAddress;
    public int remotePort;
    public String state;
    /**
     * The uid is the key into the uid-to-app map that Security loads first.
     */
    public int uid;

    public ConnectionEntry(InetAddress localAddress, int localPort, InetAddress remoteAddress,
                           int remotePort, String state, int uid) {
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.state = state;
        this.uid = uid;
    }
}
