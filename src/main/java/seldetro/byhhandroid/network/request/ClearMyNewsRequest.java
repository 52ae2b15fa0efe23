/*
 * Queues a request of the fixed CLEAR_MY_NEWS type with null params. parseXmlToMap reads nothing,
 * so a reply that decodes and parses delivers an empty map to the callback, with no error or
 * cookies key.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ClearMyNewsRequest extends ByhhAndroidRequest {

    public ClearMyNewsRequest(int method, String url, Map<String, String> params, RequestCallback callback, Response.ErrorListener errorListener) {
        super(method, url, params, callback, errorListener);
    }

    public static void execute(Context context, RequestCallback requestCallback) {
        executeSuper(context, RequestType.CLEAR_MY_NEWS, null, requestCallback);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> map) {

    }
}
