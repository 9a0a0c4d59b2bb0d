/*
 * Stand-in for Google Mobile Ads' AdListener (an outside ad service): the banner callbacks the
 * screens override. The stand-in AdView only ever calls onAdFailedToLoad.
 */
package com.google.android.gms.ads;

/**
 * The real listener also has onAdOpened, onAdClosed and onAdClicked.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
