package com.android.volley.images;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;

/**
 * Volley's image loader, plus getFromNetwork, which loads an image again even when the memory
 * cache holds its url, and then caches the new one.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    /**
     * Holds the url that getFromNetwork is loading while it asks the cache.
     */
    private final String[] networkOnlyUrl;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        // One slot is shared with the wrapping cache. It is passed in because the anonymous cache
        // is built before super() returns and cannot reach a field.
        this(queue, cache, new String[1]);
    }

    private ImageLoader(RequestQueue queue, final ImageCache cache, final String[] networkOnlyUrl) {
        super(queue, new ImageCache() {
            @Override
            public Bitmap getBitmap(String key) {
                // Volley's cache key ends with the url.
                if (networkOnlyUrl[0] != null && key.endsWith(networkOnlyUrl[0])) {
                    return null;
                }
                return cache.getBitmap(key);
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                // The reloaded bitmap still goes into the real cache and replaces the old one for
                // this url.
                cache.putBitmap(key, bitmap);
            }
        });
        this.networkOnlyUrl = networkOnlyUrl;
    }

    public void getFromNetwork(String requestUrl, ImageListener listener) {
        // This relies on get asking the cache before it returns. The slot is cleared in finally
        // even if get throws.
        networkOnlyUrl[0] = requestUrl;
        try {
            get(requestUrl, listener);
        } finally {
            networkOnlyUrl[0] = null;
        }
    }
}
