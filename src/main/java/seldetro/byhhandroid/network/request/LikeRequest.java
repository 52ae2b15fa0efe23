/*
 * Sends a request of a caller-chosen type and reads status and reason texts from the XML reply.
 * Both keys are always put into the map and default to empty strings when their tags are missing
 * or parsing fails early.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class LikeRequest extends ByhhAndroidRequest {

	public LikeRequest(int requestMethod, String url,
					   Map<String, String> params,
					   RequestCallback requestCallback,
					   Response.ErrorListener errorListener) {
		super(requestMethod, url, params, requestCallback, errorListener);
	}

	public static void execute(Context context,RequestType requestType, Map<String, String> params,
			RequestCallback requestCallback) {
		executeSuper(context, requestType, params, requestCallback);
	}

	@Override
	protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> map) {
		String TAG_STATUS = "status";
		String TAG_REASON = "reason";
		String status = "";
		String reason = "";
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_TAG:
						String nodeName = parser.getName();
						// These are two separate checks rather than else-if, but the names differ,
						// so at most one matches a given tag. A repeated tag keeps its last text.
						if (nodeName.equals(TAG_STATUS)) {
							status = parser.nextText();
						}
						if (nodeName.equals(TAG_REASON)) {
							reason = parser.nextText();
						}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("status", status);
		map.put("reason", reason);
	}
}
