/*
 * Ad SDK stand-in: the internal Google Mobile Ads flag reader (p10). With no ad service to
 * configure them, every flag reads as its default.
 */
package com.google.android.gms.internal.ads;

public class p10 {
    private static final p10 instance = new p10();

    public static p10 g() {
        return instance;
    }

    public <T> T a(m40<T> flag) {
        return flag.defaultValue;
    }
}
