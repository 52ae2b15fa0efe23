/*
 * Fetches the subscribed boards and parses each board element into a BoardItemEntity marked as
 * bookmarked. execute sends the SUBSCRIPTION type with no parameters. parseXmlToMap stores the
 * collected list under result_data.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.BoardItemEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class SubscriptionListRequest extends ByhhAndroidRequest {

	public static void execute(Context context, RequestCallback callback) {
		
		executeSuper(context, RequestType.SUBSCRIPTION, null, callback);
	}
	
	public SubscriptionListRequest(int method, String url,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
	}

	public SubscriptionListRequest(int method, String url,
			Map<String, String> data, RequestCallback resultCallback,
			Response.ErrorListener errorListener) {
		super(method, url, data, resultCallback,errorListener);
	}

	@Override
	protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> data) {
		List<BoardItemEntity> boardList = new ArrayList<BoardItemEntity>();

		BoardItemEntity currentItem = null;

		String tagName, endTagName;
		int eventType = -1;
		
		// any parse error stops parsing; boards read so far are still returned
		try{
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// A non-numeric filenum makes Integer.valueOf throw. Like a child tag found
					// outside a board, this ends parsing through the catch.
					tagName = parser.getName();
					if ("board".equals(tagName)) {
						currentItem = new BoardItemEntity();
						// Every item is flagged as a bookmark because it comes from the
						// subscription list.
						currentItem.setIsBookmark(true);
					} else if ("hasread".equals(tagName)) {
						String isRead = parser.nextText();
						// Boolean.valueOf gives true only for the text true, in any letter case.
						// Any other text, including empty, gives false.
						Boolean hasRead = Boolean.valueOf(isRead);
						currentItem.setHasRead(hasRead);
					} else if ("boardsec".equals(tagName))
						currentItem.setBoardSec(parser.nextText());
					else if ("boardname".equals(tagName))
						currentItem.setBoardName(parser.nextText());
					else if ("boardtitle".equals(tagName))
						currentItem.setBoardTitle(parser.nextText());
					else if ("filenum".equals(tagName))
						currentItem.setFileNum(Integer.valueOf(parser.nextText()));

					break;
				case XmlPullParser.END_TAG:
					endTagName = parser.getName();
					// The end tag appends the item and clears it, so stray child tags after it
					// cannot change an item already in the list.
					if ("board".equals(endTagName)) {
						boardList.add(currentItem);
						currentItem = null;
					}

					break;
				default:
					break;
				}
				
				eventType = parser.next();
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		// The list is stored even when empty or cut short by an error.
		data.put("result_data", boardList);
		
	}

}
