/*
 * Storage callbacks through which the cookie manager saves cookies and reads back a Cookie header
 * for a URL.
 */
package com.android.volley.cookies;

import java.util.List;

public interface OnCookiesDataChangedListener {

    public String getCookiesHeader(String url);

    public void saveCookies(List<Cookie> cookies);
}
