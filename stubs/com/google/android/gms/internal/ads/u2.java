/*
 * Ad SDK stand-in: the internal Google Mobile Ads logger (u2), as ApkUtils uses it. Writes to
 * logcat under the tag "Ads".
 */
package com.google.android.gms.internal.ads;

import android.util.Log;

public class u2 {
    /** Whether messages of the given android.util.Log level are logged. */
    public static boolean a(int level) {
        return Log.isLoggable("Ads", level);
    }

    public static void b(String message) {
        Log.d("Ads", message);
    }

    public static void b(String message, Throwable th) {
        Log.d("Ads", message, th);
    }

    public static void d(String message) {
        Log.w("Ads", message);
    }
}
