/*
 * Requests a count with the fixed GET_MY_NEWS_COUNT type and no parameters. It then scans the XML
 * reply for the text of a count element and stores it under "result_data".
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetMyNewsCountRequest extends ByhhAndroidRequest {

	public static void execute(Context context, RequestCallback requestCallback) {
		executeSuper(context, RequestType.GET_MY_NEWS_COUNT, null,
				requestCallback);
	}

	public GetMyNewsCountRequest(int requestMethod, String url,
			Map<String, String> params, RequestCallback requestCallback,
			Response.ErrorListener listener) {
		super(requestMethod, url, params, requestCallback, listener);
	}

	@Override
	protected void parseXmlToMap(XmlPullParser parser,
			Map<String, Object> result) {
		String count = null;
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("count")) {
						count = parser.nextText();
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The value is the raw string of the last count tag seen. It is null when the reply had no
		// count tag or failed to parse before reaching one.
		result.put("result_data", count);
	}
}
