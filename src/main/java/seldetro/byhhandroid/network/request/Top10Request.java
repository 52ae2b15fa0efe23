/*
 * Parses the XML answer to the top-ten request into a list of post summaries. A caller starts it
 * through execute, which hands the TOP10 request type and no parameters to executeSuper. The
 * inherited request flow then calls parseXmlToMap, which walks the pull-parser events once and
 * stores the finished list under the key "result_data".
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.PostsIntroduction;
import seldetro.byhhandroid.utils.HandleString;

import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Top10 请求
 *
 */
public class Top10Request extends ByhhAndroidRequest {

    public static void execute(Context context, RequestCallback requestCallback){
        executeSuper(context, RequestType.TOP10, null, requestCallback);
    }
    public Top10Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    public Top10Request(int requestMethod, String url, Map<String, String> params,
                        RequestCallback requestCallback, Response.ErrorListener listener) {
        super(requestMethod, url, params, requestCallback, listener);
    }

    private ArrayList<PostsIntroduction> posts;


    /**
     * Builds one PostsIntroduction per post element: the start tag creates it, child tags fill its
     * fields from their text, and the matching end tag appends it to the list. Any exception ends
     * the walk early, and the list of posts completed so far is still stored under "result_data".
     */
    @Override
    protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> result) {
        ArrayList<PostsIntroduction> posts = new ArrayList<>();
        PostsIntroduction post = null;
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = "";
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    nodeName = parser.getName();
                    if ("post".equals(nodeName)) {  //新文章
                        post = new PostsIntroduction();
                    } else if ("board".equals(nodeName)) {
                        // nextText moves the parser onto the child's own end tag, so that end tag
                        // reaches the END_TAG branch, where it is ignored because only "post"
                        // closes an entry.
                        post.setBoard(parser.nextText());
                    } else if ("title".equals(nodeName)) {
                        post.setTitle(parser.nextText());
                    } else if ("title_esc".equals(nodeName)) {
                        post.setTitleEsc(parser.nextText());
                    } else if ("reply_count".equals(nodeName)) {
                        post.setReplyCount(parser.nextText());
                    } else if ("author".equals(nodeName)) {
                        post.setAuthor(parser.nextText());
                    } else if ("file".equals(nodeName)) {
                        post.setFile(parser.nextText());
                    } else if ("summary".equals(nodeName)) {
                        // Only the summary is reworked, through HandleString.handleArticleSummary,
                        // before it is stored; the other fields are kept exactly as read.
                        post.setSummary(HandleString
                            .handleArticleSummary(parser.nextText()));
                    }
                    break;

                case XmlPullParser.END_TAG:
                    nodeName = parser.getName();
                    if ("post".equals(nodeName)) {
                        posts.add(post);
                        post = null;
                    }
                    break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        result.put("result_data", posts);
    }
}
