/*
 * Ad SDK stand-in: the internal Google Mobile Ads request parameters (zzjj); m holds the network
 * extras bundles, keyed by adapter class name (ApkUtils.isRenderTestEnabled).
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public class zzjj {
    public Bundle m;
}
