/*
 * Reads a server XML reply for a request whose type the caller picks, and keeps only the text of
 * an error element. execute forwards to executeSuper, and parseXmlToMap fills the result map.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class DelMailRequest extends ByhhAndroidRequest {

	public DelMailRequest(int requestMethod, String url,
			Map<String, String> params, RequestCallback requestCallback,
			Response.ErrorListener listener) {
		super(requestMethod, url, params, requestCallback, listener);
	}

	public static void execute(Context context, RequestType requestType,
			Map<String, String> params, RequestCallback requestCallback) {
		executeSuper(context, requestType, params, requestCallback);
	}

	@Override
	protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> map) {
		final String TAG_ERROR = "error";
		
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if (TAG_ERROR.equals(nodeName)) {
						// The key is put only when an error tag exists, so a missing "error" key
						// means none was sent. A later error tag overwrites an earlier one.
						map.put(TAG_ERROR, parser.nextText());
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
