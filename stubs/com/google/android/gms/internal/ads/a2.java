/*
 * Ad SDK stand-in: the internal Google Mobile Ads crash reporter (a2), as
 * ApkUtils.runWithLaxStrictMode uses it. There is no ad service to report to, so a(...) does nothing.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

public class a2 {
    public static a2 a(Context context) {
        return new a2();
    }

    public void a(Throwable th, String where) {
    }
}
