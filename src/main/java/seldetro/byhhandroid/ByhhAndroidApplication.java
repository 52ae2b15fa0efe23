/*
 * onCreate restores the cookie list from its JSON copy before registering itself as the cookie
 * listener with CookiesManager and RequestFactory. It then sets up Universal Image Loader with a
 * downloader given this application. saveCookies replaces the in-memory list and its saved copy
 * together, and loadCookiesHeader turns that list into key=value pairs joined by "; ". logout
 * remembers which list object is current, and its server callback clears cookies only if that same
 * object is still in place.
 */
package seldetro.byhhandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.android.volley.cookies.Cookie;
import com.android.volley.cookies.CookiesManager;
import com.android.volley.cookies.OnCookiesDataChangedListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yy.seldetro.htmltextwithpic.ImageDownloaderWithCookie;

import im.fir.sdk.FIR;
import seldetro.byhhandroid.background.GetMyActivityService;
import seldetro.byhhandroid.network.request.LogoutRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.usermanager.LoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The application: holds the login state, the open screens and the session cookies, which it
 * keeps in memory and in SharedPreferences and hands to every request.
 */
public class ByhhAndroidApplication extends Application implements OnCookiesDataChangedListener {

    /**
     * One string names both the preference file and the key inside it.
     */
    private static final String SP_COOKIES = "cookies";
    private static final String K_COOKIES = "cookies";

    private LoginManager loginManager;
    private String loginUserName;
    private final List<Activity> activityList = new ArrayList<>();
    /**
     * saveCookies swaps in a new list object, and logout tells sessions apart by that object's
     * identity.
     */
    private List<Cookie> cookies = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        FIR.init(this);
        // This is null when nothing was ever saved, which leaves the empty list.
        String saved = getSharedPreferences(SP_COOKIES, MODE_PRIVATE).getString(K_COOKIES, null);
        if (saved != null) {
            cookies = JSON.parseArray(saved, Cookie.class);
        }
        CookiesManager.initCookiesManager(this, this);
        RequestFactory.setOnCookiesDataChangedListener(this);
        // By default, images are cached both in memory and on disk.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new ImageDownloaderWithCookie(this))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build())
                .build());
    }

    public static ByhhAndroidApplication acquire(Context context) {
        // The cast holds only while this class is the app's Application class.
        return (ByhhAndroidApplication) context.getApplicationContext();
    }

    public LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = new LoginManager(this);
        }
        return loginManager;
    }

    public boolean isLogin() {
        // This reads LoginManager's static flag, not state of this object.
        return LoginManager.isLogin();
    }

    /**
     * Falls back to the saved account, e.g. for the background service in a restarted process.
     */
    public String getLoginUserName() {
        return loginUserName != null ? loginUserName : getLoginManager().getSavedAccount();
    }

    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
    }

    /**
     * This returns the live list, not a copy, so changes made by callers show here.
     */
    public List<Activity> getActivityList() {
        return activityList;
    }

    /**
     * Ends the session. The cookies go once the server has the logout, unless a new login has
     * saved others meanwhile.
     */
    public void logout() {
        if (isLogin()) {
            final List<Cookie> session = cookies;
            LogoutRequest.execute(this, new RequestCallback() {
                @Override
                public void onResult(Map<String, Object> result, String error) {
                    // The result and error are not read, so a failed logout request also clears.
                    // The identity check skips clearing when saveCookies has put in a new list
                    // since, for example after a quick new login.
                    if (cookies == session) {
                        saveCookies(new ArrayList<Cookie>());
                    }
                }
            });
        }
        // Local state changes at once, without waiting for the server, and runs even when no one
        // was logged in.
        LoginManager.setIsLogin(false);
        loginUserName = null;
        stopService(new Intent(this, GetMyActivityService.class));
    }

    public String loadCookiesHeader() {
        StringBuilder header = new StringBuilder();
        // For example, cookies a=1 and b=2 give "a=1; b=2". An empty list gives "", which
        // CookiesHurlStack treats as no header.
        for (Cookie cookie : cookies) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }

    @Override
    public String getCookiesHeader(String url) {
        // The url is not used, so every request gets the same header.
        return loadCookiesHeader();
    }

    @Override
    public void saveCookies(List<Cookie> cookies) {
        this.cookies = cookies;
        // commit writes on the calling thread before returning. The whole list goes to JSON,
        // including domain, path and expiry.
        getSharedPreferences(SP_COOKIES, MODE_PRIVATE).edit()
                .putString(K_COOKIES, JSON.toJSONString(cookies)).commit();
    }
}
