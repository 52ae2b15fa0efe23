/*
 * Holds one process-wide instance that forwards cookie saving and Cookie-header lookup to a
 * listener supplied once at start-up. Until initCookiesManager runs, the static methods do nothing
 * or return null.
 */
package com.android.volley.cookies;

import android.content.Context;

import java.util.List;

public class CookiesManager {

    private static CookiesManager instance = null;

    @SuppressWarnings("unused")
    private Context context;
    private OnCookiesDataChangedListener onCookiesDataChangedListener;
    /**
     * Set true only by the constructor, so hasInit() reports false while no instance exists.
     */
    private boolean hasInit = false;

    private CookiesManager(Context context, OnCookiesDataChangedListener onCookiesDataChangedListener) {
        this.context = context;
        this.onCookiesDataChangedListener = onCookiesDataChangedListener;
        this.hasInit = true;
    }

    public static boolean hasInit() {
        return instance == null ? false : instance.hasInit;
    }

    /**
     * Succeeds only once per process: a null argument throws NullPointerException and a second
     * call throws IllegalStateException, so the listener cannot be replaced later.
     */
    public static void initCookiesManager(Context context, OnCookiesDataChangedListener onCookiesDataChangedListener) {
        if (context == null || onCookiesDataChangedListener == null) {
            throw new NullPointerException();
        }
        if (instance != null) {
            throw new IllegalStateException("cookies manager has already init");
        }
        instance = new CookiesManager(context, onCookiesDataChangedListener);
    }

    /**
     * Drops the cookies without notice if no manager has been created yet.
     */
    public static void saveCookies(List<Cookie> cookies) {
        if (instance != null) {
            instance.onCookiesDataChangedListener.saveCookies(cookies);
        }
    }

    public static String getCookiesHeader(String url) {
        return instance == null ? null : instance.onCookiesDataChangedListener.getCookiesHeader(url);
    }

}
