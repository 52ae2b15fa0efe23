/*
 * Requests the recommended-articles list under the MORE_COMMENT type and parses the XML into a
 * list of Item objects stored under result_data. The parser opens a new Item on each item start
 * tag and fills it from the child tags that follow. It appends the Item on the matching end tag,
 * so each item element yields one list entry.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.Item;
import seldetro.byhhandroid.utils.HandleString;

import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 更多推荐请求
 * 
 */
public class MoreCommendRequest extends ByhhAndroidRequest {

    /**
     * Takes no params or callback, unlike the other constructor, and forwards only the method, URL
     * and error listener to the base class.
     */
    public MoreCommendRequest(int method, String url,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public MoreCommendRequest(int method, String url, Map<String, String> params,
            RequestCallback resultCallback, Response.ErrorListener errorListener) {
        super(method, url, params, resultCallback, errorListener);
    }

    /**
     * Sends the request with no parameters.
     */
    public static void execute(Context context, RequestCallback callback) {
        executeSuper(context, RequestType.MORE_COMMENT, null, callback);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> data) {
        Item item = null;
        ArrayList<Item> itemList = null;
        try {
            // Created first inside the try, so result_data always holds a list, which may be empty
            // or only partly filled if parsing stops early.
            itemList = new ArrayList<Item>();
            int eventType;
            eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        nodeName = xmlPullParser.getName();
                        if ("item".equals(nodeName)) {
                            item = new Item();
                        } else if ("author".equals(nodeName)) {
                            item.setAuthor(xmlPullParser.nextText());
                        } else if ("board".equals(nodeName)) {
                            item.setBoard(xmlPullParser.nextText());
                        } else if ("filename".equals(nodeName)) {
                            item.setFilename(xmlPullParser.nextText());
                        } else if ("title".equals(nodeName)) {
                            item.setTitle(xmlPullParser.nextText());
                        } else if ("summary".equals(nodeName)) {
                            String articleSummary = xmlPullParser.nextText();
                            item.setSummary(HandleString.handleArticleSummary(articleSummary));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        nodeName = xmlPullParser.getName();
                        if ("item".equals(nodeName)) {
                            // Appends on the end tag rather than the start tag, so the item
                            // carries every field read in between; item is reset to null
                            // afterwards.
                            itemList.add(item);
                            item = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {

            // Parse errors are only printed, and items appended before the failure stay in the
            // list.
            e.printStackTrace();
        }
        data.put("result_data", itemList);
    }

}
