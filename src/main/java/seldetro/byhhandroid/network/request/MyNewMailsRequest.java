/*
 * Asks whether new mail is waiting, using the MY_NEW_MAILS type with no parameters. It stores a
 * Boolean under result_data, read from the newmail attribute of the msgs element.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 是否有新邮件接口请求
 * 
 */
public class MyNewMailsRequest extends ByhhAndroidRequest {

    public static void execute(Context context, RequestCallback callback) {
        executeSuper(context, RequestType.MY_NEW_MAILS, null, callback);
    }

    public MyNewMailsRequest(int method, String url, Map<String, String> params,
            RequestCallback resultCallback, Response.ErrorListener errorListener) {
        super(method, url, params, resultCallback, errorListener);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> data) {
        boolean result = false;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        nodeName = xmlPullParser.getName();
                        // Only the msgs tag matters; if it never appears, or parsing fails before
                        // it, no result_data key is added at all.
                        if (nodeName.equals("msgs")) {
                            int num = Integer
                                    .parseInt(xmlPullParser.getAttributeValue(null, "newmail"));
                            // Only a value of exactly 1 means true; 0, 2 or any other number gives
                            // false. A missing or non-numeric attribute throws and leaves the key
                            // unset.
                            if (num == 1) {
                                result = true;
                                data.put("result_data", result);
                            } else {
                                result = false;
                                data.put("result_data", result);
                            }
                        }
                        break;

                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
