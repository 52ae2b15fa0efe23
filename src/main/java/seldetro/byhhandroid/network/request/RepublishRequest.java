/*
 * Sends a republish request with the caller's params under the REPUBLISH type and reads back only
 * an error message, if the reply contains one.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 转载请求
 * 
 */
public class RepublishRequest extends ByhhAndroidRequest {

    public RepublishRequest(int method, String url, Map<String, String> params,
            RequestCallback resultCallback, Response.ErrorListener errorListener) {
        super(method, url, params, resultCallback, errorListener);
    }

    public static void execute(Context context, Map<String, String> params,
            RequestCallback callback) {
        executeSuper(context, RequestType.REPUBLISH, params, callback);
    }

    /**
     * 解析成map
     * 
     * @param xmlPullParser xml 流
     * @param data          map 数据
     */
    @Override
    protected void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> data) {
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPullParser.getName();
                        // A reply without an error element leaves no error key in the map; if
                        // several appear, the last one overwrites the earlier ones.
                        if ("error".equals(nodeName)) {
                            data.put("error", xmlPullParser.nextText());
                        }
                        break;

                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // Parse errors are only printed, so an error message read before the failure stays in
            // the map.
            e.printStackTrace();
        }
    }

}
