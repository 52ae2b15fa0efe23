/*
 * Requests one news article with the fixed READ_NEW type and the caller's parameters, and builds a
 * single ArticleDetailEntity from the XML reply. parseXmlToMap creates the entity at an article
 * start tag and fills title, owner, content and filename from later tags. The content is both
 * cleaned by HandleString and passed to getPostTime. The entity, or null if no article tag
 * arrived, goes under "result_data".
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.ArticleDetailEntity;
import seldetro.byhhandroid.utils.HandleString;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetNewsDetailRequest extends ByhhAndroidRequest {

    public GetNewsDetailRequest(int requestMethod,
                                String url,
                                Map<String, String> params,
                                RequestCallback requestCallback,
                                Response.ErrorListener listener) {
        super(requestMethod, url, params, requestCallback, listener);
    }

    public static void execute(Context context,
                               Map<String, String> params,
                               RequestCallback requestCallback) {
        executeSuper(context, RequestType.READ_NEW, params, requestCallback);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> map) {
        String TAG_ARTICLE = "article";
        String TAG_TITLE = "title";
        String TAG_OWNER = "owner";
        String TAG_CONTENT = "content";
        String TAG_FILENAME = "filename";
        // Only one entity is kept, and a second article tag replaces the first. No end tag clears
        // it, so matching tags after the article closes still write into it.
        ArticleDetailEntity articleDetailEntity = null;
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String nodeName;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        nodeName = parser.getName();
                        if (nodeName.equals(TAG_ARTICLE)) {
                            articleDetailEntity = new ArticleDetailEntity();
                        } else if (articleDetailEntity != null
                                && nodeName.equals(TAG_TITLE)) {
                            articleDetailEntity.setArticleTitle(parser.nextText());
                        } else if (articleDetailEntity != null
                                && nodeName.equals(TAG_OWNER)) {
                            articleDetailEntity.setAuthorName(parser.nextText());
                        } else if (articleDetailEntity != null
                                && nodeName.equals(TAG_CONTENT)) {
                            // The raw content is read once and used twice, because nextText moves
                            // the parser past the element and cannot be called again for it.
                            String content = parser.nextText();
                            articleDetailEntity.setArticleDetail(HandleString
                                    .handleArticleDetail(content));
                            // getPostTime runs after setArticleDetail. If it throws, the detail
                            // text is already set but the post time is not, and the surrounding
                            // catch ends parsing with the entity still returned.
                            articleDetailEntity.setPostTime(getPostTime(content));
                        } else if (articleDetailEntity != null
                                && nodeName.equals(TAG_FILENAME)) {
                            articleDetailEntity.setFileName(parser.nextText());
                        }
                }
                event = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("result_data", articleDetailEntity);
    }


    /**
     * Takes the post time from the third line of the content: the text after the last '(' up to 7
     * characters before the last ')'. For the forum's "x(2013年07月18日21:50:12 星期四)", this keeps
     * "2013年07月18日21:50". Throws if there are fewer than three lines, or if that line lacks this shape.
     */
    private String getPostTime(String str) {
        // Splits on line feeds only, so with CRLF endings each line keeps a trailing carriage
        // return. That character sits after the ')' and does not change the indexes.
        String[] strings = str.split("\\n");
        int beginTimeIndex = 0;
        int endTimeIndex = 0;
        // Both indexes are overwritten on every match, so the last '(' and the last ')' on the
        // line decide the range.
        for (int i = 0; i < strings[2].length(); i++) {
            if (strings[2].charAt(i) == '(') {
                beginTimeIndex = i + 1;
            } else if (strings[2].charAt(i) == ')') {
                endTimeIndex = i - 7;
            }
        }
        return strings[2].substring(beginTimeIndex, endTimeIndex);
    }
}
