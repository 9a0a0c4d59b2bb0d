/*
 * Application subclass that holds process-wide state: one Volley request queue, an ImageLoader
 * built on it, a shared list of AppItem objects and an in-memory LRU cache of bitmaps sized in
 * kilobytes. onCreate must run before the static helpers are used, since items and bitmapCache
 * stay null until then.
 */
package com.bramenex.ApkInstaller;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bramenex.ApkInstaller.cache.BitmapCache;
import com.bramenex.ApkInstaller.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    private RequestQueue requestQueue;

    private ImageLoader imageLoader;

    private static App instance;

    private static LruCache<String, BitmapDrawable> bitmapCache;

    private static List<AppItem> items;

    @SuppressLint("NewApi")
    public static int getBitmapSize(BitmapDrawable drawable) {
        return drawable.getBitmap().getAllocationByteCount();
    }

    public static BitmapDrawable getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    public static void addItem(AppItem item) {
        items.add(item);
    }

    /**
     * Stores a value only when the key is absent, so an existing entry is kept; the lookup also
     * marks that entry as recently used.
     */
    public static void cacheBitmap(String key, BitmapDrawable value) {
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, value);
        }
    }

    public static List<AppItem> getItems() {
        return items;
    }

    public static synchronized App getInstance() {
        return instance;
    }

    public static void clearItems() {
        items.clear();
    }

    public ImageLoader getImageLoader() {
        // Called first so requestQueue exists before the ImageLoader is built on it.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new BitmapCache());
        }

        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? "ContentValues" : tag);

        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no queue was ever created, since there is nothing to cancel.
     */
    public void cancelRequests(Object tag) {
        if (this.requestQueue != null) {
            this.requestQueue.cancelAll(tag);
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        items = new ArrayList<>();
        // Set up the image cache
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        bitmapCache = new LruCache<String, BitmapDrawable>(cacheSize) {
            @Override
            protected BitmapDrawable create(String url) {
                return super.create(url);
            }

            @Override
            protected int sizeOf(String key, BitmapDrawable bitmapDrawable) {
                // The cache size will be measured in kilobytes rather than number of items.
                int size = getBitmapSize(bitmapDrawable) / 1024;
                // Bitmaps under 1 KB would count as 0, so each entry is charged at least 1, which
                // keeps the number of entries at most cacheSize.
                return size == 0 ? 1 : size;
            }
        };
    }
}
