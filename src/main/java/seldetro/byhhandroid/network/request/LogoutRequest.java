/*
 * Sends a logout through the shared base request with the LOGOUT type and no parameters.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 注销请求
 * 
 */
public class LogoutRequest extends ByhhAndroidRequest {

    public static void execute(Context context, RequestCallback callback) {
        executeSuper(context, RequestType.LOGOUT, null, callback);
    }

    public LogoutRequest(int method, String url, Map<String, String> params,
            RequestCallback resultCallback, Response.ErrorListener errorListener) {
        super(method, url, params, resultCallback, errorListener);
    }

    /**
     * Reads nothing from the reply and adds no keys, so the data map is left as it was passed in.
     */
    @Override
    protected void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> data) {

    }

}
