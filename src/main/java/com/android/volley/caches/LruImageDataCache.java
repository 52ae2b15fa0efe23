/*
 * Each key maps to a byte array in an Android LruCache, which evicts the least recently used
 * arrays once their total length passes the budget; callers reach it only through the one instance
 * that getInstance creates on first use.
 */
package com.android.volley.caches;

import android.util.LruCache;

import com.android.volley.images.ImageDataLoader;

/**
 * Memory cache of raw image bytes, an eighth of the heap, shared by the whole app.
 */
public class LruImageDataCache implements ImageDataLoader.ImageCache {

    private static LruImageDataCache instance;

    private final LruCache<String, byte[]> cache;

    private LruImageDataCache() {
        cache = new LruCache<String, byte[]>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, byte[] data) {
                // Array length counts bytes, the budget's unit; for example, a 10 KB image counts
                // 10240 toward it.
                return data.length;
            }
        };
    }

    public static synchronized LruImageDataCache getInstance() {
        if (instance == null) {
            instance = new LruImageDataCache();
        }
        return instance;
    }

    @Override
    public byte[] getData(String key) {
        return cache.get(key);
    }

    @Override
    public void setData(String key, byte[] data) {
        cache.put(key, data);
    }
}
