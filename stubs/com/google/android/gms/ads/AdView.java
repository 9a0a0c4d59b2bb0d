/*
 * Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView), which is an
 * outside ad service. It is a plain empty FrameLayout that never shows an ad: loadAd always reports
 * a failure to the listener, so the screens hide the banner as their listeners do.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    /**
     * Ignores the adSize and adUnitId XML attributes that the real banner reads, and has no pause,
     * resume or destroy.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** No ad is ever fetched; the listener hears "no fill" on the next main-loop turn. */
    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
