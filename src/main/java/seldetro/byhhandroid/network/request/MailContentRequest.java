/*
 * Fetches one mail and extracts its text. The parser keeps the text of the last content element,
 * then trims it by splitting on separator marks before storing it under result_data.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 邮件内容请求
 * 
 */
public class MailContentRequest extends ByhhAndroidRequest {

    public MailContentRequest(int method, String url, Map<String, String> params,
            RequestCallback resultCallback, Response.ErrorListener errorListener) {
        super(method, url, params, resultCallback, errorListener);
    }

    public static void execute(Context context, Map<String, String> params,
            RequestCallback callback) {
        executeSuper(context, RequestType.MAIL_CONTENT, params, callback);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> result) {
        // Starts empty, so an absent content tag or a parse failure still yields an empty
        // result_data.
        String content = "";
        String TAG_CONTENT = "content";
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPullParser.getName();
                        if (TAG_CONTENT.equals(nodeName)) {
                            content = xmlPullParser.nextText();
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
        // Splits on a literal .* or on -- followed by a newline, and keeps only the second piece
        // when there are three or more. For example header--\nbody--\nsig gives header, body, sig
        // and stores body. By contrast a--\nb--\n gives only a and b, because trailing empty
        // pieces are dropped, so the whole content is stored.
        String[] strings = content.split("\\.\\*|--\n");
        if (strings.length > 2) {
            result.put("result_data", strings[1]);
        } else {
            result.put("result_data", content);
        }
    }

}
