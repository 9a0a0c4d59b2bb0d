/*
 * Ad SDK stand-in: the internal Google Mobile Ads web view bridge (cc0) that ApkUtils hands
 * JavaScript and JSON events to. Nothing in the app implements it.
 */
package com.google.android.gms.internal.ads;

import org.json.JSONObject;

public interface cc0 {
    /** Runs the script. */
    void b(String script);

    void a(String eventId, JSONObject data);

    void a(String eventId, String json);
}
