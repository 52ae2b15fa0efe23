/*
 * Fetches the boards of one forum group and parses the XML reply into BoardItemEntity objects.
 * execute turns a group display name into the numeric group index read by RequestFactory's
 * SUB_BOARD case. parseXmlToMap walks the response events and stores the collected boards under
 * result_data.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.BoardItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class SubBoardRequest extends ByhhAndroidRequest{

	/**
	 * Maps each of twelve known group names, in order, to the indices 0 through 11. An unmatched
	 * name leaves the map with no group entry.
	 */
	public static void execute(Context context, RequestCallback callback, String subBoardName){
		Map<String, String> data = new HashMap<String, String>();
		if ("电脑应用".equals(subBoardName))
			data.put("group", "0");
		else if ("技术开发".equals(subBoardName))
			data.put("group", "1");
		else if ("BBS系统".equals(subBoardName))
			data.put("group", "2");
		else if ("华中科技大学".equals(subBoardName))
			data.put("group", "3");
		else if ("校园公益".equals(subBoardName))
			data.put("group", "4");
		else if ("学术科学".equals(subBoardName))
			data.put("group", "5");
		else if ("文学艺术".equals(subBoardName))
			data.put("group", "6");
		else if ("体育赛场".equals(subBoardName))
			data.put("group", "7");
		else if ("人在旅途".equals(subBoardName))
			data.put("group", "8");
		else if ("休闲娱乐".equals(subBoardName))
			data.put("group", "9");
		else if ("地区/院校".equals(subBoardName))
			data.put("group", "10");
		else if ("第九艺术".equals(subBoardName))
			data.put("group", "11");
		// The map, with its group index, is handed to executeSuper along with the SUB_BOARD type
		// and the caller's callback.
		executeSuper(context, RequestType.SUB_BOARD, data, callback);
	}
	
	public SubBoardRequest(int method, String url,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
	}


	public SubBoardRequest(int method, String url, Map<String, String> data, RequestCallback resultCallback,
			Response.ErrorListener errorListener) {
		super(method, url, data, resultCallback,errorListener);
	}


	/**
	 * Each board start tag opens a new item. Its ename and cname children fill the name and title,
	 * and the board end tag appends the item. Other tags are skipped.
	 */
	@Override
	protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> data) {
		List<BoardItemEntity> boards = new ArrayList<BoardItemEntity>();
		BoardItemEntity currentItem = null;

		int eventType = -1;
		String tagName, endTagName;
		// any parse error stops parsing; boards read so far are still returned
		try{
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					// An ename or cname tag outside any board finds currentItem null and throws,
					// which ends parsing through the catch below.
					if ("board".equals(tagName))
						currentItem = new BoardItemEntity();
					else if ("ename".equals(tagName))
						currentItem.setBoardName(parser.nextText());
					else if ("cname".equals(tagName))
						currentItem.setBoardTitle(parser.nextText());

					break;
				case XmlPullParser.END_TAG:
					endTagName = parser.getName();
					if ("board".equals(endTagName)) {
						boards.add(currentItem);
						currentItem = null;
					}

					break;
				default:
					break;
				}
				// nextText has already moved to the child's end tag, so next() continues after
				// that child.
				eventType = parser.next();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		
		// The list is stored whether it is complete, partial or empty.
		data.put("result_data", boards);
		
	}

}
