/*
 * Queues a request of the fixed BOARD_CONTENT type and turns its XML reply into two
 * PostsIntroduction lists plus a post count. parseXmlToMap walks the pull-parser events and opens
 * a PostsIntroduction at each <title>. It fills that entry from the child elements that follow,
 * and at </title> files it into the pinned or the normal list by its istop flag. The result map
 * always gets articleList, topArticleList and articleNum, and also gets error when an <error>
 * element was seen.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.PostsIntroduction;
import seldetro.byhhandroid.utils.ConstantsData;
import seldetro.byhhandroid.utils.HandleString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class BoardContentRequest extends ByhhAndroidRequest {

    public BoardContentRequest(int requestMethod, String url, Map<String, String> params,
                               RequestCallback callback, Response.ErrorListener listener) {
        super(requestMethod, url, params, callback, listener);
    }

    public static void execute(Context context, Map<String, String> params, RequestCallback requestCallback) {
        executeSuper(context, RequestType.BOARD_CONTENT, params, requestCallback);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> result) {
        String errorMsg = null;
        List<PostsIntroduction> contentList = new ArrayList<>();
        List<PostsIntroduction> topArticles = new ArrayList<>();
        PostsIntroduction postsIntroduction = null;
        // Stays 0 if no <titlelist> tag carries numpost.
        int numPost = 0;

        try {
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:

                        String tagName = xmlPullParser.getName();

                        if (tagName.equals("titlelist")) {
                            String value = xmlPullParser.getAttributeValue(null, "numpost");
                            // A missing or non-numeric numpost makes parseInt throw, and the catch
                            // below then ends the parse early.
                            numPost = Integer.parseInt(value);
                        }

                        // A new <title> starts a fresh entry, and one still open without its
                        // </title> is dropped. A missing istop makes parseInt throw and stops the
                        // scan; any non-zero value marks the entry as pinned.
                        if (tagName.equals("title")) {
                            postsIntroduction = new PostsIntroduction();
                            String value = xmlPullParser.getAttributeValue(null, "istop");

                            if (Integer.parseInt(value) == 0) {
                                postsIntroduction.setIsTop(false);
                            } else {
                                postsIntroduction.setIsTop(true);
                            }

                        } else if (postsIntroduction != null && tagName.equals("author")) {
                            postsIntroduction.setAuthor(xmlPullParser.nextText());
                        } else if (postsIntroduction != null && tagName.equals("date")) {
                            String postTime = xmlPullParser.nextText();
                            // The entry stores what getTimeDifference returns for the raw date in
                            // FORMAT_TYPE_TWO, not the date text itself.
                            String timeDiff = HandleString.getTimeDifference(postTime, ConstantsData.FORMAT_TYPE_TWO);
                            postsIntroduction.setPostTime(timeDiff);
                        } else if (postsIntroduction != null && tagName.equals("filename")) {
                            postsIntroduction.setFile(xmlPullParser.nextText());
                        } else if (postsIntroduction != null && tagName.equals("name")) {
                            postsIntroduction.setTitle(xmlPullParser.nextText());
                        } else if (postsIntroduction != null && tagName.equals("reNum")) {
                            postsIntroduction.setReplyCount(xmlPullParser.nextText());
                        } else if (postsIntroduction != null && tagName.equals("summary")) {
                            String postContent = xmlPullParser.nextText();
                            String filterContent = HandleString.handleArticleSummary(postContent);
                            postsIntroduction.setSummary(filterContent);
                        } else if (postsIntroduction != null && tagName.equals("flag")) {
                            String isRead = xmlPullParser.nextText();

                            // Flag text containing "N" marks the post unread; anything else, empty
                            // text included, counts as read.
                            if (isRead.contains("N")) {
                                postsIntroduction.setRead(false);
                            } else {
                                postsIntroduction.setRead(true);
                            }
                        } else if (postsIntroduction != null && tagName.equals("like")) {
                            postsIntroduction.setLikeCount(xmlPullParser.nextText());
                        } else if (postsIntroduction != null && tagName.equals("liked")) {
                            String isLiked = xmlPullParser.nextText();
                            // Only the exact text "true" sets liked; any other value, "TRUE"
                            // included, clears it.
                            if (isLiked.equals("true")) {
                                postsIntroduction.setIsLiked(true);
                            } else {
                                postsIntroduction.setIsLiked(false);
                            }
                        } else if (tagName.equals("error")) {
                            errorMsg = xmlPullParser.nextText();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        String endTagName = xmlPullParser.getName();
                        // Entries are filed only at </title>, so one cut off by a parse failure
                        // reaches neither list.
                        if (postsIntroduction != null && endTagName.equals("title")) {

                            if (postsIntroduction.isTop())
                                topArticles.add(postsIntroduction);
                            else
                                contentList.add(postsIntroduction);
                            postsIntroduction = null;
                        }
                        break;
                    default:
                        break;
                }

                eventType = xmlPullParser.next();
            }

        } catch (Exception e) {
            // A failure stops the scan but keeps everything filed so far, and the three keys below
            // are still written.
            e.printStackTrace();
        }

        // The key is present only when the reply had an <error> element, so callers can test for
        // it.
        if (errorMsg != null) {
            result.put("error", errorMsg);
        }
        result.put("articleList", contentList);
        result.put("topArticleList", topArticles);
        result.put("articleNum", numPost);
    }
}
