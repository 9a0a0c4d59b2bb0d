/*
 * Memory-bounded LRU store of bitmaps keyed by URL, plugged into Volley's ImageLoader through
 * getBitmap and putBitmap.
 */
package com.bramenex.ApkInstaller.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    // Uses an eighth of the available heap, measured in kilobytes
    public BitmapCache(){
        super((int)(Runtime.getRuntime().maxMemory()/1024)/8);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Entry weight is in kilobytes, matching the capacity unit: a 100x100 ARGB_8888 bitmap has
        // 400 row bytes, so 400*100/1024 = 39.
        return value.getRowBytes()*value.getHeight()/1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

}
