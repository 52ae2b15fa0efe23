/*
 * Requests news items with the fixed GET_MY_NEWS_LIST type and builds a list of MyNewsEntity from
 * the XML reply. parseXmlToMap tracks one entity at a time: a newsfeed start tag opens it, child
 * tags fill it, and the newsfeed end tag appends it and clears the slot. The finished list,
 * possibly empty, goes under "result_data".
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.MyNewsEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetMyNewsListRequest extends ByhhAndroidRequest {

	public static void execute(Context context, RequestCallback requestCallback) {
		executeSuper(context, RequestType.GET_MY_NEWS_LIST, null,
				requestCallback);
	}

	public GetMyNewsListRequest(int requestMethod, String url,
			Map<String, String> params, RequestCallback requestCallback,
			Response.ErrorListener listener) {
		super(requestMethod, url, params, requestCallback, listener);
	}

	@Override
	protected void parseXmlToMap(XmlPullParser parser,
			Map<String, Object> result) {
		MyNewsEntity myNewsEntity = null;
		List<MyNewsEntity> newsList = new ArrayList<>();
		String TAG_NEWS_LIST = "newsfeeds";
		String TAG_NEWS = "newsfeed";

		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if (nodeName.equals(TAG_NEWS_LIST)) {
						// A newsfeeds start tag empties the list, so if the reply holds several
						// such containers, only items after the last one are kept.
						newsList.clear();
						break;
					} else if (nodeName.equals(TAG_NEWS)) {
						myNewsEntity = new MyNewsEntity();
						break;
					} else if (myNewsEntity != null && nodeName.equals("userid")) {
						myNewsEntity.setUserName(parser.nextText());
						break;
					} else if (myNewsEntity != null && nodeName.equals("type")) {
						myNewsEntity.setNewsType(parser.nextText());
						break;
					} else if (myNewsEntity != null && nodeName.equals("board")) {
						myNewsEntity.setBoardName(parser.nextText());
						break;
					} else if (myNewsEntity != null
							&& nodeName.equals("filename")) {
						myNewsEntity.setFileName(parser.nextText());
						break;
					} else if (myNewsEntity != null && nodeName.equals("time")) {
						myNewsEntity.setTime(parser.nextText());
						break;
					} else if (myNewsEntity != null && nodeName.equals("title")) {
						myNewsEntity.setTitle(parser.nextText());
						break;
					} else if (myNewsEntity != null && nodeName.equals("t")) {
						myNewsEntity.settString(parser.nextText());
						break;
					} else if (myNewsEntity != null && nodeName.equals("u")) {
						myNewsEntity.setuString(parser.nextText());
						break;
					}
					// Stops unmatched start tags from falling through into the END_TAG case.
					break;
				case XmlPullParser.END_TAG:
					String endNodeName = parser.getName();
					// The end tags of children read with nextText are consumed by that call, so
					// this case sees the newsfeed end tag but not theirs.
					if (endNodeName.equals(TAG_NEWS)) {
						newsList.add(myNewsEntity);
						myNewsEntity = null;
					}
				}
				event = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		result.put("result_data", newsList);
	}
}
