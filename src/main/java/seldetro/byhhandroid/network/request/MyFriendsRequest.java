/*
 * Fetches the friend list for the MY_FRIENDS type and collects the text of each userid element, in
 * document order, into a list of strings stored under myFriends.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 我的好友列表请求
 * 
 */
public class MyFriendsRequest extends ByhhAndroidRequest {

    public static void execute(Context context, RequestCallback callback) {
        executeSuper(context, RequestType.MY_FRIENDS, null, callback);
    }

    public MyFriendsRequest(int method, String url, Map<String, String> params,
            RequestCallback resultCallback, Response.ErrorListener errorListener) {
        super(method, url, params, resultCallback, errorListener);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> data) {
        List<String> myFriendsList = new ArrayList<String>();
        try {
            int eventType = xmlPullParser.getEventType();
            String nodeName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        nodeName = xmlPullParser.getName();
                        // A friends start tag clears the list, so only user ids that follow the
                        // last friends tag are kept.
                        if (nodeName.equals("friends")) {
                            myFriendsList.clear();
                        } else if ("userid".equals(nodeName)) {
                            myFriendsList.add(xmlPullParser.nextText());
                        }
                        break;

                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // On a parse error, the ids read so far are still stored.
            e.printStackTrace();
        }
        // The key is myFriends rather than result_data, so readers of this result must look it up
        // under that name.
        data.put("myFriends", myFriendsList);
    }

}
