/*
 * Reads an image path from the mobile element of an XML reply to a request whose type the caller
 * picks. A non-empty path is stored under "imgUrl" behind a fixed host prefix; otherwise the map
 * gets "error".
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetSplashImage extends ByhhAndroidRequest {


    public GetSplashImage(int requestMethod, String url,
                          Map<String, String> params,
                          RequestCallback requestCallback,
                          Response.ErrorListener errorListener) {
        super(requestMethod, url, params, requestCallback, errorListener);
    }

    public static void execute(Context context, RequestType requestType, Map<String, String> params,
                               RequestCallback requestCallback) {
        executeSuper(context, requestType, params, requestCallback);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> map) {
        final String TAG_MOBILE = "mobile";
        // Starts empty rather than null, so the check below treats a missing tag and an empty tag
        // alike.
        String imgUrl = "";
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if (nodeName.equals(TAG_MOBILE)) {
                            imgUrl = parser.nextText();
                        }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(imgUrl.equals("")){
            map.put("error","error");
        }else {
            // The path is appended as-is with no encoding or check, so it must begin with '/' to
            // join the prefix into a valid address.
            map.put("imgUrl","http://forum.example"+imgUrl);
        }
    }
}
