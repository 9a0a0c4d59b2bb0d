/*
 * Ad SDK stand-in: the internal Google Mobile Ads name zzbv, as ApkUtils.sendParamsAsJson uses it.
 * zzek() gives the utility whose a(Map) turns a parameter map into a JSONObject.
 */
package com.google.android.gms.ads.internal;

import org.json.JSONObject;

import java.util.Map;

public class zzbv {
    public static zzbv zzek() {
        return new zzbv();
    }

    public JSONObject a(Map params) {
        return new JSONObject(params);
    }
}
