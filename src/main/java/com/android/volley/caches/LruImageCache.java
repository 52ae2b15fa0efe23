/*
 * Each url maps to its decoded bitmap in an Android LruCache, which evicts the least recently used
 * bitmaps once their byte total passes the budget; every caller shares the one instance that
 * getInstance creates on first use.
 */
package com.android.volley.caches;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of decoded images, an eighth of the heap, shared by the whole app.
 */
public class LruImageCache implements ImageLoader.ImageCache {

    private static LruImageCache instance;

    private final LruCache<String, Bitmap> cache;

    private LruImageCache() {
        // The budget is in bytes; for example, a 256 MB max heap gives 33554432.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entry sizes must use the same unit as the budget, so each bitmap counts its
                // pixel bytes.
                return bitmap.getByteCount();
            }
        };
    }

    public static synchronized LruImageCache getInstance() {
        if (instance == null) {
            instance = new LruImageCache();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
