/*
 * Static helpers: a null guard that throws, a cookie check that looks only at expiry, and a
 * builder for a user's avatar image URL on the board host.
 */
package seldetro.byhhandroid.utils;

import com.android.volley.cookies.Cookie;

import java.util.Date;

public class DataUtils {


    /**
     * check if it is a null object
     */
    public static void notNull(Object obj){
        if(obj == null){
            throw new NullPointerException();
        }
    }

    /**
     * check if the cookie has not expired
     * @return valid or not
     */
    public static boolean checkCookie(Cookie cookie) {
        boolean flag = true;
        // A null expiry counts as valid; an expiry equal to the current millisecond counts as
        // expired.
        if(cookie.getExpires() == null) return true;
        long now = new Date().getTime();
        long expiry = cookie.getExpires().getTime();
        if (expiry > now) flag = true;
        else flag = false;
        return flag;
    }

    public static String getUserHeadUrlFromName(String userName) {
        // A null or empty name gets the guest avatar URL.
        if (userName == null || userName.equals("")) {
            return "http://bbs.whnet.edu.cn/f/faceimg/G/guest.jpg";
        }
        // Only the first character is upper-cased to pick the folder, e.g. "alice" gives folder
        // "A" and file "alice.jpg", with the file name keeping its original case.
        char firstLetter = userName.toUpperCase().charAt(0);
        StringBuilder builder = new StringBuilder("http://bbs.whnet.edu.cn/f/faceimg/");
        builder.append(firstLetter).append("/").append(userName).append(".jpg");
        return builder.toString();
    }

}
