/*
 * Base Volley request whose result is a Map<String, Object>. The static executeSuper gets a queue
 * for the context from RequestFactory, builds a request of the given type there and adds it to the
 * queue. For a response, parseNetworkResponse decodes the body as GB2312 and runs the subclass's
 * parseXmlToMap. It passes any cookies the subclass put under COOKIES to the single static
 * OnCookiesDataChangedListener, and deliverResponse hands the map to the RequestCallback.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.cookies.Cookie;
import com.android.volley.cookies.OnCookiesDataChangedListener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class ByhhAndroidRequest extends Request<Map<String, Object>> {
    /**
     * Key under which a subclass may put a Map<String, String> of cookies; parseNetworkResponse
     * casts the value to that type.
     */
    protected static final String COOKIES = "cookies";
    private static final String LOG_TAG = "ByhhAndroidRequest";
    private static final String CONST_COOKIE_VALUE_DOMAIN = ".forum.example";
    private static final String CONST_COOKIE_VALUE_PATH = "/";
    /**
     * Static and set at most once, so every request reports cookies to the same listener; with
     * none set, saveCookies does nothing.
     */
    protected static OnCookiesDataChangedListener onCookiesDataChangedListener;
    protected RequestCallback callback; //成功回调
    protected Map<String, String> params;
    private Context context;

    public ByhhAndroidRequest(int method, String url, Map<String, String> params, RequestCallback callback, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.callback = callback;
    }

    /**
     * This constructor leaves params and callback null.
     */
    public ByhhAndroidRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    protected static void executeSuper(Context context, RequestType requestType, Map<String, String> params, RequestCallback requestCallback) {
        RequestQueue requestQueue = RequestFactory.getRequestQueue(context);
        ByhhAndroidRequest request = RequestFactory.buildRequest(requestType, params, requestCallback);
        requestQueue.add(request);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    protected Context getContext() {
        return this.context;
    }

    @Override
    protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
        Map<String, Object> map = new HashMap<>();
        Response<Map<String, Object>> completeResponse;

        try {
            // The body is always decoded as GB2312, whatever charset the response headers name.
            String xmlString = new String(response.data, "gb2312");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlString));
            // Subclasses fill the map in place. A failure they catch themselves leaves it partly
            // filled, and a success is still returned below.
            parseXmlToMap(xmlPullParser, map);
            if (map.containsKey(COOKIES)) {
                saveCookies((Map<String, String>) map.get(COOKIES));
            }

            completeResponse = Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException uee) {
            // Only an unknown charset, or an XmlPullParserException from creating or feeding the
            // parser, becomes a ParseError.
            completeResponse = Response.error(new ParseError(uee));
        } catch (XmlPullParserException xppe) {
            completeResponse = Response.error(new ParseError(xppe));
        }

        return completeResponse;
    }

    /**
     * Null throws NullPointerException and a second registration throws IllegalStateException, so
     * once set the listener is fixed for the life of the class.
     */
    public static void setOnCookiesDataChangedListener(OnCookiesDataChangedListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }

        if (onCookiesDataChangedListener != null) {
            throw new IllegalStateException("onCookiesDataChangedListener has already changed");
        }

        onCookiesDataChangedListener = listener;
    }

    //保存cookies
    protected void saveCookies(Map<String, String> cookiesMap) {
        // Each map entry becomes one Cookie with the fixed domain and path, and the whole batch
        // goes to the listener in a single call.
        if (onCookiesDataChangedListener != null) {
            List<Cookie> cookiesContainer = new ArrayList<>();

            Set<String> cookies = cookiesMap.keySet();
            for (String key : cookies) {
                Cookie cookieBean = new Cookie();
                cookieBean.setKey(key);
                cookieBean.setValue(cookiesMap.get(key));
                cookieBean.setDomain(CONST_COOKIE_VALUE_DOMAIN);
                cookieBean.setPath(CONST_COOKIE_VALUE_PATH);

                try {
                    // If parseDate fails, the catch leaves the cookie without an expiry.
                    Date cookieExpires = DateUtils.parseDate("Mon, 17 Jul 2017 12:46:12 GMT");
                    // An already past date is not applied; the cookie then has no expiry.
                    cookieBean.setExpires(cookieExpires.after(new Date()) ? cookieExpires : null);
                } catch (DateParseException e) {
                    e.printStackTrace();
                    cookieBean.setExpires(null);
                }

                cookiesContainer.add(cookieBean);
            }

            onCookiesDataChangedListener.saveCookies(cookiesContainer);
        }
    }

    @Override
    protected void deliverResponse(Map<String, Object> response) {
        // The second argument is always null here; failures reach the ErrorListener given to the
        // constructor instead.
        callback.onResult(response, null);
    }

    /**
     * Called once per response with a new parser positioned at the start of the document;
     * implementations put their results into map.
     */
    protected abstract void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> map);
}
