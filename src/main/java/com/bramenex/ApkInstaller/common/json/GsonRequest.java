package com.bramenex.ApkInstaller.common.json;

import b.a.b.k;
import b.a.b.m;
import b.a.b.n;
import b.a.b.p;
import b.a.b.u;

import com.android.volley.toolbox.e;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a UTF-8 JSON body and parses the reply into clazz with Gson. A User-Agent header is sent
 * with every request.
 */
public class GsonRequest<T> extends n<T> {

    /** Content type for request. */
    private static final String contentType = String.format("application/json; charset=%s", "utf-8");


    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final p.b_2<T> listener;
    private String userAgent;

    private final String body;


    @Override
    protected p<T> a(k response) {
        // Decoding and parsing failures are both wrapped in m and handed to p.a, so neither one
        // escapes this method.
        try {
            String json = new String(
                    response.a, e.a(response.b));
            return p.a(
                    gson.fromJson(json, clazz),
                    e.a(response));
        } catch (UnsupportedEncodingException e) {
            return p.a(new m(e));
        } catch (JsonSyntaxException e) {
            return p.a(new m(e));
        }
    }

    @Override
    protected void a(T response) {
        listener.a(response);
    }

    /**
     * Sends <code>body</code> as a JSON <code>POST</code> request with the given user agent.
     */
    public GsonRequest(String url, Class<T> clazz, String body,  p.b_2<T> listener, p.a_2 errorListener, String useragent) {
        // 1 = POST
        super(1, url, errorListener);
        this.clazz = clazz;
        this.body = body;
        this.listener = listener;
        this.userAgent = useragent;
    }

    @Override
    public String h() {
        // Declares the same charset that g() uses to encode the body.
        return contentType;
    }

    @Override
    public byte[] g() {
        try {
            // A null body yields null rather than an empty array.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            u.e("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            return null;
        }
    }

    @Override
    public Map<String, String> k() {
        HashMap<String, String> headers = new HashMap<>();
        // The header is always added, even when userAgent is null.
        headers.put("User-Agent", userAgent);

        return headers;
    }
}
