/*
 * Requests articles with the fixed ARTICLE_ONE type and turns the XML reply into a list of
 * ArticleDetailEntity, one per article element. parseXmlToMap opens an entity at each article
 * start tag, fills it from child tags and appends it at the matching end tag. The list always goes
 * under "articleList". An "error" key is added only when a non-empty error text was read.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.ArticleDetailEntity;
import seldetro.byhhandroid.utils.HandleString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetOneArticleRequest extends ByhhAndroidRequest {

    public GetOneArticleRequest(int requestMethod,
                                String url,
                                Map<String, String> params,
                                RequestCallback requestCallback,
                                Response.ErrorListener listener) {
        super(requestMethod, url, params, requestCallback, listener);
    }

    public static void execute(Context context,
                               Map<String, String> params,
                               RequestCallback requestCallback) {
        executeSuper(context, RequestType.ARTICLE_ONE, params, requestCallback);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> map) {
        String TAG_ARTICLE = "article";
        String TAG_NUM = "num";
        String TAG_ERROR = "error";
        String TAG_TITLE = "title";
        String TAG_OWNER = "owner";
        String TAG_CONTENT = "content";
        String TAG_FILENAME = "filename";
        String TAG_LIKENUM = "like";
        String TAG_START = "start";
        String TAG_LIKE = "liked";

        // Starts empty rather than null, so the final equals check needs no null guard. An error
        // element with empty text therefore adds no "error" key.
        String errorMsg = "";
        ArticleDetailEntity articleDetailEntity = null;
        List<ArticleDetailEntity> articleList = new ArrayList<>();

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
                            // The article's number comes from its "num" attribute and is null when
                            // that attribute is absent.
                            articleDetailEntity.setNum(parser.getAttributeValue(null, TAG_NUM));

                        } else if (articleDetailEntity != null
                                && nodeName.equals(TAG_TITLE)) {
                            articleDetailEntity.setArticleTitle(parser.nextText());

                        } else if (articleDetailEntity != null
                                && nodeName.equals(TAG_OWNER)) {
                            articleDetailEntity.setAuthorName(parser.nextText());

                        } else if (articleDetailEntity != null
                                && nodeName.equals(TAG_CONTENT)) {
                            String content = parser.nextText();
                            articleDetailEntity.setArticleDetail(HandleString
                                    .handleArticleDetail(content));
                            // All three values come from the same raw content string, which
                            // nextText can return only once.
                            articleDetailEntity.setPostTime(HandleString.getPostTime(content));
                            articleDetailEntity.setClientType(HandleString.getClientType(content));

                        } else if (articleDetailEntity != null
                                && nodeName.equals(TAG_FILENAME)) {
                            articleDetailEntity.setFileName(parser.nextText());

                        } else if (articleDetailEntity != null
                                && nodeName.equals(TAG_LIKENUM)) {
                            articleDetailEntity.setLikeNum(parser.nextText());

                        } else if (articleDetailEntity != null
                                && nodeName.equals(TAG_START)) {
                            articleDetailEntity.setStart(parser.nextText());

                        } else if (articleDetailEntity != null
                                && nodeName.equals(TAG_LIKE)) {
                            // Any text other than exactly "true", including "True" or an empty
                            // string, sets liked to false.
                            if (parser.nextText().equals("true")) {
                                articleDetailEntity.setLiked(true);
                            } else {
                                articleDetailEntity.setLiked(false);
                            }

                        } else if (nodeName.equals(TAG_ERROR)) {
                            // The error tag is checked last and without an entity test, so it is
                            // caught both inside and outside an article. A later error tag
                            // overwrites an earlier one.
                            errorMsg = parser.nextText();
                        }

                        // Needed so that start tags do not fall through into the END_TAG case.
                        break;
                    case XmlPullParser.END_TAG:
                        nodeName = parser.getName();
                        if (nodeName.equals(TAG_ARTICLE)) {
                            // The entity added here was created by this article's start tag.
                            // Clearing it afterwards makes stray child tags between articles be
                            // ignored.
                            articleList.add(articleDetailEntity);
                            articleDetailEntity = null;
                        }
                }
                event = parser.next();
            }

        } catch (Exception e) {
            // Any failure ends the walk. Articles completed before it stay in the list and are
            // still returned.
            e.printStackTrace();
        }
        map.put("articleList", articleList);
        if (!errorMsg.equals("")) {
            map.put("error", errorMsg);
        }
    }
}
