/*
 * Fetches a mail list for whichever request type the caller passes and parses each mail element
 * into a MailEntity with its id, file name, read flag, sender, send time and title. A new entity
 * opens on each mail start tag and is appended on its end tag. Child tags outside a mail are
 * skipped through the null checks. The finished list is reversed and stored under result_data.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.MailEntity;
import seldetro.byhhandroid.utils.ConstantsData;
import seldetro.byhhandroid.utils.HandleString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取邮件列表（所有和最新的）
 * 
 */
public class MyMailsRequest extends ByhhAndroidRequest {

    /**
     * The request type is chosen by the caller, so one parser serves every mail-list type passed
     * in.
     */
    public static void execute(Context context, RequestType requestType, RequestCallback callback) {
        executeSuper(context, requestType, null, callback);
    }

    public MyMailsRequest(int method, String url, Map<String, String> params,
            RequestCallback resultCallback, Response.ErrorListener errorListener) {
        super(method, url, params, resultCallback, errorListener);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser xmlPullParser, Map<String, Object> data) {
        // Local tag names read by the parser; a mail's id comes from an attribute of the mail
        // element, not from a child tag.
        String TAG_ID = "id";
        String TAG_MAIL = "mail";
        String TAG_FILENAME = "filename";
        String TAG_TYPE = "type";
        String TAG_USER_ID = "userid";
        String TAG_DATE = "date";
        String TAG_TITLE = "title";
        MailEntity mailEntity = null;
        List<MailEntity> mailList = new ArrayList<MailEntity>();
        try {
            int eventType = xmlPullParser.getEventType();
            String nodeName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        nodeName = xmlPullParser.getName();
                        if (TAG_MAIL.equals(nodeName)) {
                            mailEntity = new MailEntity();
                            // A missing or non-numeric id attribute makes parseInt throw, which
                            // ends the whole parse; mails completed before that point are still
                            // stored.
                            mailEntity.setId(Integer.parseInt(xmlPullParser.getAttributeValue(null,
                                    TAG_ID)));
                        } else if (TAG_FILENAME.equals(nodeName) && mailEntity != null) {
                            mailEntity.setFileName(xmlPullParser.nextText());
                        } else if (TAG_TYPE.equals(nodeName) && mailEntity != null) {
                            String str = xmlPullParser.nextText();
                            // Any type text containing an uppercase N marks the mail unread, and
                            // anything else marks it read. For example, N gives unread, while a
                            // lowercase n gives read, because contains is case sensitive.
                            if (str.contains("N")) {
                                mailEntity.setIsRead(false);
                            } else {
                                mailEntity.setIsRead(true);
                            }
                        } else if (TAG_USER_ID.equals(nodeName) && mailEntity != null) {
                            mailEntity.setUserID(xmlPullParser.nextText());
                        } else if (TAG_DATE.equals(nodeName) && mailEntity != null) {
                            mailEntity.setSendTime(HandleString.getTimeDifference(
                                    xmlPullParser.nextText(), ConstantsData.FORMAT_TYPE_TWO));
                        } else if (TAG_TITLE.equals(nodeName) && mailEntity != null) {
                            mailEntity.setMailTitle(xmlPullParser.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        nodeName = xmlPullParser.getName();
                        if (TAG_MAIL.equals(nodeName)) {
                            mailList.add(mailEntity);
                            mailEntity = null;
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
        // Reversed so that mails appear in the opposite order to the XML.
        Collections.reverse(mailList);
        data.put("result_data", mailList);
    }

}
