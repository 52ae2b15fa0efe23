/*
 * Requests the online friends list with the fixed ONLINE_FRIENDS type and no parameters, and
 * builds a list of OnlineFriendsInfo from the XML reply. Each friend start tag opens an entry,
 * userid and status tags fill it, and the friend end tag appends it. The map gets either "error"
 * or "result_data", never both.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.OnlineFriendsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetOnlineFriendsRequest extends ByhhAndroidRequest {

    /**
     * Package-private and takes no parameter map; it always passes null params to the superclass.
     */
    GetOnlineFriendsRequest(int requestMethod,
                                String url,
                                RequestCallback requestCallback,
                                Response.ErrorListener listener) {
        super(requestMethod, url, null, requestCallback, listener);
    }

    public static void execute(Context context, RequestCallback requestCallback) {
        executeSuper(context, RequestType.ONLINE_FRIENDS, null, requestCallback);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> result) {
        final String TAG_ERROR = "error";
        final String TAG_FRIEND = "friend";
        final String TAG_USER_ID = "userid";
        final String TAG_STATUS = "status";
        String errMsg = null;
        List<OnlineFriendsInfo> userList = new ArrayList<>();
        OnlineFriendsInfo userInfo = null;
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String nodeName;
                switch (event) {
                    case XmlPullParser.START_TAG:
                        nodeName = parser.getName();
                        // This is checked before the friend tags, so an error text is captured
                        // wherever it appears. When an error is present, the collected list is
                        // dropped below.
                        if (nodeName.equals(TAG_ERROR)) {
                            errMsg = parser.nextText();
                        } else if (nodeName.equals(TAG_FRIEND)) {
                            userInfo = new OnlineFriendsInfo();
                        } else if (userInfo != null && nodeName.equals(TAG_USER_ID)) {
                            userInfo.setUserId(parser.nextText());
                        } else if (userInfo != null && nodeName.equals(TAG_STATUS)) {
                            userInfo.setStatus(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        nodeName = parser.getName();
                        if (nodeName.equals(TAG_FRIEND)) {
                            userList.add(userInfo);
                            userInfo = null;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An error tag, even with empty text, suppresses the list, since only null means no error.
        // Without one, an empty list still goes under "result_data".
        if (errMsg != null) {
            result.put("error", errMsg);
        } else {
            result.put("result_data", userList);
        }
    }
}
