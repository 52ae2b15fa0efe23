/*
 * Sends a request of the caller's chosen type through executeSuper and reads the XML reply that
 * the base class hands to parseXmlToMap. Only the text of an <error> element is kept, under the
 * key "error"; a later one replaces an earlier one.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class AddFriendsRequest extends ByhhAndroidRequest {

    public AddFriendsRequest(int method, String url, Map<String, String> params, RequestCallback callback, Response.ErrorListener errorListener) {
        super(method, url, params, callback, errorListener);
    }

    public static void execute(Context context, RequestType requestType, Map<String, String> params, RequestCallback requestCallback) {
        executeSuper(context, requestType, params, requestCallback);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> map) {
        try {
            final String TAG_ERROR = "error";
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String xmlTag = xmlPullParser.getName();
                        if (TAG_ERROR.equals(xmlTag)) {
                            map.put(TAG_ERROR, xmlPullParser.nextText());
                        }
                }

                eventType = xmlPullParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
