/*
 * Fetches the user's own post list for the MY_POSTS type and parses it into MyArticleEntity
 * objects under result_data, plus the page's start number under startNum. The constructor reads
 * lastStartNum from the params, and the parser uses it to drop any entry whose num is at or above
 * that value. Entries are built between title start and end tags, and the finished list is
 * reversed before it is stored.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.MyArticleEntity;
import seldetro.byhhandroid.utils.ConstantsData;
import seldetro.byhhandroid.utils.HandleString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 我的文章列表请求
 * 
 */
public class MyArticleRequest extends ByhhAndroidRequest {

    /**
     * Read from the start attribute of titlelist; it stays 0 if that tag never appears.
     */
    private int startNum;

    /**
     * Bound taken from params; entries numbered at or above it are left out of the result.
     */
    private int lastStartNum;

    public static void execute(Context context, Map<String, String> params,
            RequestCallback callback) {
        executeSuper(context, RequestType.MY_POSTS, params, callback);
    }

    public MyArticleRequest(int method, String url, Map<String, String> params,
            RequestCallback resultCallback, Response.ErrorListener errorListener) {
        super(method, url, params, resultCallback, errorListener);
        // params must contain lastStartNum as a decimal integer. A missing or non-numeric value
        // makes parseInt throw here, so the constructor fails.
        lastStartNum = Integer.parseInt(params.get("lastStartNum"));
    }

    @Override
    protected void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> data) {
        List<MyArticleEntity> articleList = new ArrayList<MyArticleEntity>();
        MyArticleEntity articleEntity = null;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        nodeName = xmlPullParser.getName();
                        if (nodeName.equals("titlelist")) {
                            startNum = Integer.parseInt(xmlPullParser.getAttributeValue(null,
                                    "start"));
                        } else if (nodeName.equals("title")) {
                            articleEntity = new MyArticleEntity();
                        } else if (nodeName.equals("board") && articleEntity != null) {
                            articleEntity.setBoardName(xmlPullParser.nextText());
                        } else if (nodeName.equals("date") && articleEntity != null) {
                            articleEntity.setPostTime(HandleString.getTimeDifference(
                                    xmlPullParser.nextText(), ConstantsData.FORMAT_TYPE_TWO));
                        } else if (nodeName.equals("name") && articleEntity != null) {
                            articleEntity.setArticleTitle(xmlPullParser.nextText());
                        } else if ("filename".equals(nodeName) && articleEntity != null) {
                            articleEntity.setFileName(xmlPullParser.nextText());
                        } else if ("num".equals(nodeName)) {
                            // Setting the entity to null drops the current entry: later board,
                            // date, name and filename tags skip it, and the title end tag does not
                            // add it. For example, with lastStartNum 40, entries numbered 38 to 41
                            // keep only 38 and 39.
                            int num = Integer.parseInt(xmlPullParser.nextText());
                            if (num >= lastStartNum) {
                                articleEntity = null;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        nodeName = xmlPullParser.getName();
                        if (nodeName.equals("title") && articleEntity != null) {
                            articleList.add(articleEntity);
                            articleEntity = null;
                        }
                        break;

                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reversed so that the list comes out in the opposite order to the XML; in the example
        // above, 38, 39 becomes 39, 38.
        Collections.reverse(articleList);
        data.put("result_data", articleList);

        data.put("startNum", startNum);
    }

}
