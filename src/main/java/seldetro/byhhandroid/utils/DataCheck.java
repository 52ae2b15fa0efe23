/*
 * Static checks: a null guard that throws, and a test that a cookie belongs to a URL's domain and
 * has not expired.
 */
package seldetro.byhhandroid.utils;

import android.text.TextUtils;

import com.android.volley.cookies.Cookie;

import java.util.Date;

public class DataCheck {

    /**
     * check if it is a null object
     */
    public static void notNull(Object obj){
        if(obj == null){
            throw new NullPointerException();
        }
    }

    /**
     * true if valid
     */
    public static boolean checkCookie(String url, Cookie cookie) {
        // The cookie domain goes into the regular expression as is, wrapped in ".*" so it can
        // match anywhere in the URL.
        String rex = ".*" + cookie.getDomain() + ".*";
        // A cookie with an empty domain passes; otherwise the pattern must match the whole URL
        // string.
        boolean flag = !TextUtils.isEmpty(cookie.getDomain()) && !url.matches(rex) ? false : true;
        if (flag) {
            // A cookie with no expiry passes once its domain has matched; otherwise its expiry
            // must be later than now.
            if(cookie.getExpires() == null) return true;
            long now = new Date().getTime();
            long expiry = cookie.getExpires().getTime();
            if (expiry > now) flag = true;
            else flag = false;
        }
        return flag;
    }
}
