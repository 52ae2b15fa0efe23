/*
 * Builds the login form, sends it through the shared base request under the LOGIN type, and turns
 * the XML reply into a result map. Callers first call createParams with the user id and password,
 * then pass that map to execute. The parser copies each session field it finds both into the
 * result map and into a separate map, which is stored under the base class COOKIES key.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 登录请求
 *
 */
public class LoginRequest extends ByhhAndroidRequest {

    /**
     * Static entry point; the params map should come from createParams so that the id, pw, flagnum
     * and xml fields are all present.
     */
    public static void execute(Context context, Map<String, String> params,
            RequestCallback callback) {
        executeSuper(context, RequestType.LOGIN, params, callback);
    }

    public LoginRequest(int method, String url, Map<String, String> params,
            RequestCallback resultCallback, Response.ErrorListener errorListener) {
        super(method, url, params, resultCallback, errorListener);

    }
    
    /**
     * 初始化登录所需的参数
     *
     * @param userId   用户名
     * @param userPass 密码
     */
    public static Map<String, String> createParams( String userId, String userPass){
        // A new map is built on each call, so a caller may add to it without affecting other
        // requests.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", userId);
        params.put("pw", userPass);
        // flagnum and xml are fixed values sent with every login, whatever the user enters.
        params.put("flagnum", "32481");
        params.put("xml", "1");
        return params;
    }

    @Override
    protected void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> result) {
        // result is set to yes before any parsing, so it is present even when the reply carries an
        // error tag or fails to parse; callers have to check the error key as well.
        result.put("result", "yes");
        // Gathers the same five session fields as the result map and is stored under COOKIES once
        // the loop ends.
        Map<String , String> cookiesMap = new HashMap<String,String>();
        try {
            int eventType;
            eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPullParser.getName();
                        if ("utmpnum".equals(nodeName)) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the following next() moves past it.
                            String value = xmlPullParser.nextText();
                            result.put("utmpnum", value);
                            cookiesMap.put("utmpnum",value);
                        } else if ("utmpuserid".equals(nodeName)) {
                            String value = xmlPullParser.nextText();
                            result.put("utmpuserid", value);
                            cookiesMap.put("utmpuserid",value);
                        } else if ("utmpkey".equals(nodeName)) {
                            String value = xmlPullParser.nextText();
                            result.put("utmpkey", value);
                            cookiesMap.put("utmpkey",value);
                        } else if ("invisible".equals(nodeName)) {
                            String value = xmlPullParser.nextText();
                            result.put("invisible", value);
                            cookiesMap.put("invisible",value);
                        } else if ("contdays".equals(nodeName)) {
                            String value = xmlPullParser.nextText();
                            result.put("contdays", value);
                            cookiesMap.put("contdays",value);
                        } else if("error".equals(nodeName)){
                            result.put("error",xmlPullParser.nextText());
                        }
                        break;

                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // A parse error stops the loop, but the fields read up to that point are kept and the
            // cookies map is still stored below.
            e.printStackTrace();
        }
        result.put(COOKIES,cookiesMap);
    }


}
