/*
 * Display-ready fields for one connection row: addresses already as text, the tcp flag telling TCP
 * from UDP, and a name for the remote port.
 */
package com.bramenex.ApkInstaller.model;

import android.graphics.drawable.Drawable;

/**
 * A row of the Security list, as ConnectionLoadTask fills it.
 */
public class ConnectionItem {
    public Drawable icon;
    public String appName;
    public String state;
    public String protocol;
    public boolean tcp;
    public String localAddress;
    public int localPort;
    public String remoteAddress;
    public int remotePort;
    public String remotePortName;
}
