/*
 * Before Volley's URL-connection stack sends a request, this asks CookiesManager for the request
 * url's header text and adds it as a Cookie header; the request then goes through HurlStack as
 * before.
 */
package com.android.volley.cookies;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Network stack of the request queue: sends the saved session cookies with every request.
 */
public class CookiesHurlStack extends HurlStack {

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        String cookies = CookiesManager.getCookiesHeader(request.getUrl());
        // A null or empty header text adds no Cookie header.
        if (cookies != null && !cookies.equals("")) {
            // This writes into a new map, so the caller's headers map keeps its original entries.
            additionalHeaders = new HashMap<>(additionalHeaders);
            additionalHeaders.put("Cookie", cookies);
        }
        return super.executeRequest(request, additionalHeaders);
    }
}
