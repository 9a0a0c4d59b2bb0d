/*
 * Stand-in for Google Mobile Ads' AdRequest (an outside ad service): an empty request, built by
 * its Builder, that the stand-in AdView never sends anywhere.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The failure code the stand-in AdView reports: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Has only build(), unlike the real Builder's many setters.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
