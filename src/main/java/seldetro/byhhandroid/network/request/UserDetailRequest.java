/*
 * Parses the XML answer to a user-detail request into one UserInfo object plus an optional error
 * message. execute forwards the caller's parameter map with the USER_DETAIL request type to
 * executeSuper. The inherited request flow later calls parseXmlToMap, which fills the result map
 * under "userInfo" and, when the server sent one, "error".
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.UserInfo;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class UserDetailRequest extends ByhhAndroidRequest {

    public UserDetailRequest(int requestMethod, String url, Map<String, String> params, RequestCallback requestCallback, Response.ErrorListener listener){
        super(requestMethod, url, params, requestCallback, listener);
    }

    public static void execute(Context context, Map<String, String> map,
                               RequestCallback requestCallback){

        executeSuper(context, RequestType.USER_DETAIL, map, requestCallback);
    }

    /**
     * Reads the document in a single pass of pull events. Field tags are only honoured after a
     * userinfo start tag has created the object, so field tags seen before it are skipped instead
     * of failing. A second userinfo element would replace the object and drop the first. An
     * exception stops the loop, and whatever was built by then is still stored.
     */
    @Override
    protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> result) {
        UserInfo userInfo = null;
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = "";
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    nodeName = parser.getName();
                    if (nodeName.equals("userinfo")) {
                        userInfo = new UserInfo();
                    } else if (userInfo != null && nodeName.equals("userid")) {
                        userInfo.setUserId(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("nick")) {
                        userInfo.setNickName(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("numlogins")) {
                        userInfo.setNumLogins(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("gender")) {
                        userInfo.setGender(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("horoscope")) {
                        userInfo.setHoroscope(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("lastlogin")) {
                        userInfo.setLastLogin(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("newmail")) {
                        userInfo.setNewMail(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("numposts")) {
                        userInfo.setNumPosts(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("strposts")) {
                        userInfo.setStrPosts(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("netage")) {
                        userInfo.setNetAge(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("strnetage")) {
                        userInfo.setStrNetage(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("life")) {
                        userInfo.setLife(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("exp")) {
                        userInfo.setExp(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("strexp")) {
                        userInfo.setStrExp(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("money")) {
                        userInfo.setMoney(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("strmoney")) {
                        userInfo.setStrMoney(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("medals")) {
                        userInfo.setMedals(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("strmedals")) {
                        userInfo.setStrMedals(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("duty")) {
                        userInfo.setDuty(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("individual")) {
                        userInfo.setIndividual(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("onlinestate")) {
                        userInfo.setOnlineState(parser.nextText());
                    } else if (userInfo != null && nodeName.equals("plans")) {
                        userInfo.setExplanation(parser.nextText());
                    } else if (nodeName.equals("error")) {
                        result.put("error", parser.nextText());
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // End tags need no handling here: each field is read whole by nextText, and
                    // the object is not completed by its closing tag.
                    break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored in every case, so the value is null when no userinfo element was seen, as on an
        // error-only reply; callers tell a missing user from a filled one by testing for null.
        result.put("userInfo", userInfo);

    }

}
