/*
 * Stand-in for Google Mobile Ads' MobileAds entry point (an outside ad service): there is no ad
 * SDK to start, so initialize does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
