/*
 * Ad SDK stand-in: the internal Google Mobile Ads flag list (w40), holding the two flags ApkUtils
 * reads; both are off.
 */
package com.google.android.gms.internal.ads;

public class w40 {
    public static final m40<Boolean> A2 = new m40<>(false);
    public static final m40<Boolean> k1 = new m40<>(false);
}
