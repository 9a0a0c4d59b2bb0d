/*
 * Ad SDK stand-in: the internal Google Mobile Ads ad result (g50) that ApkUtils passes around.
 */
package com.google.android.gms.internal.ads;

public class g50 {
}
