/*
 * Fetches one board's details and turns the XML reply into a single BoardDetails object. execute
 * always sends the BOARD_DETAILS request type with the caller's parameters through executeSuper.
 * parseXmlToMap walks every start tag and routes each known tag's text or attribute to a setter on
 * one shared BoardDetails. The object is placed in the map under "boardDetails" even when the
 * reply holds an error, so callers should check the "error" key first.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;

import com.android.volley.Response;

import seldetro.byhhandroid.beans.BoardDetails;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetBoardDetailsRequest extends ByhhAndroidRequest {

    public GetBoardDetailsRequest(int requestMethod,
                                  String url,
                                  Map<String, String> params,
                                  RequestCallback requestCallback,
                                  Response.ErrorListener listener) {
        super(requestMethod, url, params, requestCallback, listener);
    }

    public static void execute(Context context, Map<String, String> params, RequestCallback
            requestCallback) {
        executeSuper(context, RequestType.BOARD_DETAILS, params, requestCallback);
    }

    @Override
    protected void parseXmlToMap(XmlPullParser parser, Map<String, Object> map) {
        // One object is filled for the whole document, so if a tag repeats, its last value wins.
        BoardDetails boardDetails = new BoardDetails();
        final String TAG_ERROR = "error";
        final String TAG_BOARDINFO = "boardinfo";
        final String TAG_BOARDNAME = "boardname";
        final String TAG_BOARDMASTER = "boardmaster";
        final String TAG_DISTRICT = "district";
        final String TAG_TYPE = "type";
        final String TAG_POST_LIMIT = "post_limit";
        final String TAG_UPLOAD_LIMIT = "upload_limit";
        final String TAG_FOUNDATION = "foundation";
        String errorMsg = null;
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        switch (nodeName) {
                            case TAG_ERROR:
                                errorMsg = parser.nextText();
                                break;
                            case TAG_BOARDINFO:
                                // The English board name comes from the "board" attribute of the
                                // boardinfo start tag, not from its text. getAttributeValue
                                // returns null when that attribute is missing.
                                boardDetails.setBoardEnName(parser.getAttributeValue(null, "board"));
                                break;
                            case TAG_BOARDNAME:
                                boardDetails.setBoardChName(parser.nextText());
                                break;
                            case TAG_BOARDMASTER:
                                // Masters are split on single spaces, so "a b" gives two entries.
                                // Two spaces in a row produce an empty string between them.
                                String[] master = parser.nextText().split(" ");
                                boardDetails.setBoardMaster(master);
                                break;
                            case TAG_DISTRICT:
                                boardDetails.setBoardDistrict(parser.nextText());
                                break;
                            case TAG_FOUNDATION:
                                String foundation = parser.nextText();
                                // A literal "NULL" from the server becomes "0", so the setter
                                // never receives that text.
                                if (foundation.equals("NULL")) {
                                    foundation = "0";
                                }
                                boardDetails.setBoardFundation(foundation);
                                break;
                            case TAG_POST_LIMIT:
                                boardDetails.setBoardPostLimit(parser.nextText());
                                break;
                            case TAG_TYPE:
                                boardDetails.setBoardType(parser.nextText());
                                break;
                            case TAG_UPLOAD_LIMIT:
                                boardDetails.setBoardUploadLimit(parser.nextText());
                                break;
                        }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Only XML and I/O failures are caught here. Parsing stops, and the fields already set
            // are still returned below.
            e.printStackTrace();
        }
        if (errorMsg != null) {
            map.put("error", errorMsg);
        }
        map.put("boardDetails", boardDetails);
    }
}
