/*
 * Loads raw image bytes for a URL. It first hands back any bytes the caller-supplied cache already
 * holds, then always fetches the URL through the Volley queue and caches the result. getListener
 * builds a listener that pushes those bytes, or fallback resources, into an ImageDataOperator.
 */
package com.android.volley.images;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.security.InvalidParameterException;

public class ImageDataLoader {

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;

    public interface ImageDataListener extends Response.ErrorListener {

        public void onResponse(byte[] response, boolean isImmediate);
    }

    public static interface ImageCache {

        public byte[] getData(String key);

        public void setData(String key, byte[] data);
    }

    /**
     * Both collaborators are required; if either is null, InvalidParameterException is thrown.
     */
    public ImageDataLoader(RequestQueue queue, ImageCache cache) {
        if (queue == null || cache == null) {
            throw new InvalidParameterException();
        }
        mRequestQueue = queue;
        mCache = cache;
    }

    /**
     * A drawable id of 0 means no fallback: an empty or null response then leaves the view
     * untouched, and so does an error.
     */
    public ImageDataListener getListener(final ImageDataOperator imageView, final int defDrawableId, final int errDrawableId) {
        return new ImageDataListener() {

            @Override
            public void onResponse(byte[] response, boolean isImmediate) {
                if (null != response && response.length > 0) {
                    imageView.setImageData(response);
                } else if (defDrawableId != 0) {
                    imageView.setImageResource(defDrawableId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errDrawableId != 0) {
                    imageView.setImageResource(errDrawableId);
                }
            }
        };
    }

    /**
     * Return the cache key for the url.
     */
    public static String getCacheKey(String url) {
        return url;
    }

    /**
     * Deliver cached data if present, then load the image data from network
     */
    public void get(String img, final ImageDataListener listener) {
        final String cacheKey = getCacheKey(img);
        // check cache
        byte[] data = mCache.getData(img);
        // A cache hit does not stop the network request, so the listener can be called twice:
        // first with the cached bytes and isImmediate true, then with the fresh bytes and false.
        if (data != null) {
            // return cached
            listener.onResponse(data, true);
        }
        // create request
        Request<byte[]> request = new ImageDataRequest(img, new Response.Listener<byte[]>() {

            @Override
            public void onResponse(byte[] response) {
                // Fresh bytes are stored under the cache key before delivery, so the next get for
                // the same URL returns them at once.
                saveToCache(cacheKey, response);
                listener.onResponse(response, false);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }

        });
        // request to queue
        mRequestQueue.add(request);
    }

    public void saveToCache(String cacheKey, byte[] data) {
        mCache.setData(cacheKey, data);
    }
}
