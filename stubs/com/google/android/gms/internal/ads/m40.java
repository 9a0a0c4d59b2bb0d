/*
 * Ad SDK stand-in: an internal Google Mobile Ads feature flag (m40) with its default value.
 */
package com.google.android.gms.internal.ads;

public class m40<T> {
    final T defaultValue;

    public m40(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
