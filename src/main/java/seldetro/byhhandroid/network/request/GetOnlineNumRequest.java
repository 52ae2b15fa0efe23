/*
 * Requests the online count with the fixed ONLINE_NUM type and reads an "online" element. Its text
 * is split on '/' into an overall number and a friends number, both stored as strings.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetOnlineNumRequest extends ByhhAndroidRequest {

    GetOnlineNumRequest(int requestMethod,
                                String url,
                                Map<String,String> params,
                                RequestCallback requestCallback,
                                Response.ErrorListener listener) {
        super(requestMethod, url, params, requestCallback, listener);
    }

    public static void execute(Context context, RequestCallback requestCallback) {
        executeSuper(context, RequestType.ONLINE_NUM, null, requestCallback);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> result) {
        final String TAG_USER_ONLINE = "online";
        // This default is used when no online tag arrives, giving allNum "0" and friendsNum "0".
        String onlineNum = "0/0";
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String nodeName;
                switch (event) {
                    case XmlPullParser.START_TAG:
                        nodeName = parser.getName();
                        if(nodeName.equals(TAG_USER_ONLINE)){
                            onlineNum = parser.nextText();
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] nums = onlineNum.split("/");
        // Text without a slash, such as "120", gives one part, so allNum is "120" and friendsNum
        // falls back to "0". "120/5" gives "120" and "5", and any parts after the second are
        // ignored.
        if (nums.length < 2) {
            result.put("allNum", nums[0]);
            result.put("friendsNum", "0");
        } else {
            result.put("allNum", nums[0]);
            result.put("friendsNum", nums[1]);
        }
    }
}
