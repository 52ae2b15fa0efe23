/*
 * A low-priority Volley GET that hands the response body to its listener unchanged, as a byte
 * array.
 */
package com.android.volley.images;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ImageDataRequest extends Request<byte[]> {

    private static final float IMAGE_BACKOFF_MULT = 2f;

    private static final int IMAGE_TIMEOUT_MS = 2000;

    private static final int IMAGE_MAX_RETRIES = 2;

    private final Response.Listener<byte[]> mListener;

    public ImageDataRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        // Under Volley's default policy each retry grows the timeout by the timeout times the
        // multiplier: 2000 ms, then 6000 ms, then 18000 ms, for at most three attempts.
        setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOFF_MULT));
        mListener = listener;
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The cache entry is derived from the response's HTTP headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

}
