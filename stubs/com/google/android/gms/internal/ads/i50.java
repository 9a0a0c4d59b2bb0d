/*
 * Ad SDK stand-in: the internal Google Mobile Ads ad configuration (i50), as ApkUtils uses it:
 * a() gives its result and a(result, signals) validates one.
 */
package com.google.android.gms.internal.ads;

public interface i50 {
    g50 a();

    boolean a(g50 result, String... signals);
}
