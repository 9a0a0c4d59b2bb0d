/*
 * Sends a JSON POST body through Volley and turns the response bytes into an instance of a given
 * class with Gson. Volley calls getHeaders, getBodyContentType and getBody to build the request.
 * It then calls parseNetworkResponse on a worker thread and passes a successful result to
 * deliverResponse, which hands it to the listener. Parse failures go to the error listener given
 * to the constructor.
 */
package com.bramenex.ApkInstaller.common.json;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

    /** Content type for request. */
    private static final String contentType = String.format("application/json; charset=%s", "utf-8");


    private final Gson gson = new Gson();
    /**
     * Target type for Gson; the whole response body must map onto it, or a ParseError results.
     */
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private String userAgent;

    private final String body;


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Decoding and parsing failures are both wrapped in ParseError and handed to Response.error,
        // so neither one escapes this method.
        try {
            // The charset comes from the response Content-Type header, and Volley's default is
            // used when the header names none.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is built from the response headers so that Volley's cache can reuse
            // or revalidate the result.
            return Response.success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * Sends <code>body</code> as a JSON <code>POST</code> request with the given user agent.
     */
    public GsonRequest(String url, Class<T> clazz, String body,  Response.Listener<T> listener, Response.ErrorListener errorListener, String userAgent) {
        // The method is fixed to POST whatever the caller passes.
        super(Method.POST, url, errorListener);
        this.clazz = clazz;
        this.body = body;
        this.listener = listener;
        this.userAgent = userAgent;
    }

    @Override
    public String getBodyContentType() {
        // Declares the same charset that getBody() uses to encode the body.
        return contentType;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body yields a null array, so the request is sent with no body.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // Only the User-Agent header is sent, and nothing from the base class is added to the map.
        headers.put("User-Agent", userAgent);

        return headers;
    }
}
