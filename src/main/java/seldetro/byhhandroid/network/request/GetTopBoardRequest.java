/*
 * Requests top boards with the fixed TOPBOARD type and builds a list of TopBoardEntity from the
 * XML reply. Each boardinfo start tag opens an entity, the id, boardname, boardtitle and
 * onlinecount tags fill it, and the boardinfo end tag appends it. The list goes under "top_board".
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.TopBoardEntity;

import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetTopBoardRequest extends ByhhAndroidRequest {
    /**
     * Held on the instance and replaced on each parse, so it reflects only the latest reply.
     */
    private ArrayList<TopBoardEntity> topBoardInfos;

    public static void execute(Context context, RequestCallback requestCallback) {
        executeSuper(context, RequestType.TOPBOARD, null, requestCallback);
    }

    /**
     * Uses the superclass's three-argument constructor, so no parameters or callback are given.
     */
    public GetTopBoardRequest(int requestMethod, String url, Response.ErrorListener listener) {

        super(requestMethod, url, listener);
    }

    public GetTopBoardRequest(int requestMethod, String url, Map<String, String> params, RequestCallback requestCallback, Response.ErrorListener listener) {
        super(requestMethod, url, params, requestCallback, listener);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> map) {
        try {
            // Built at the start of the try, before any parse error can occur, so the map always
            // receives a list, possibly partial or empty.
            topBoardInfos = new ArrayList<TopBoardEntity>();
            TopBoardEntity topBoardInfo = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("boardinfo".equals(name)) {
                            topBoardInfo = new TopBoardEntity();
                        } else if ("id".equals(name)) {
                            topBoardInfo.setId(parser.nextText());
                        } else if ("boardname".equals(name)) {
                            topBoardInfo.setBoardName(parser.nextText());
                        } else if ("boardtitle".equals(name)) {
                            topBoardInfo.setBoardTitle(parser.nextText());
                        } else if ("onlinecount".equals(name)) {
                            topBoardInfo.setOnlineCount(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tagName = parser.getName();
                        if ("boardinfo".equals(tagName)) {
                            topBoardInfos.add(topBoardInfo);
                            // Clearing the slot after each append means a boardinfo end tag adds
                            // exactly the entity its own start tag created.
                            topBoardInfo = null;
                        }
                        break;
                    default:
                        break;

                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("top_board", topBoardInfos);
    }


}
