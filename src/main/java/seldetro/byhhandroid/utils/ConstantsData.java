/*
 * Holds the app-wide constants: menu labels and ids, intent extra keys, cache keys,
 * shared-preference file names and keys, post-type labels, title-bar modes, server endpoints and
 * board group names. All are static finals read by name elsewhere, so each value only matters
 * where it is stored, sent or compared.
 */
package seldetro.byhhandroid.utils;

/**
 * Constants Data,class which define constant data.
 */
public class ConstantsData {

    /**
     * Display labels for the eight menu entries; each has a matching int id further down.
     */
    public static final String MENU_MY_ARTICLE = "我的文章";
    public static final String MENU_BOOKMARK = "首页";
    public static final String MENU_MY_FRIENDS = "我的朋友";
    public static final String MENU_GAME = "游戏";
    public static final String MENU_SETTING = "设置";
    public static final String MENU_MY_MAILS = "我的发件";
    public static final String MENU_ALL_GROUP = "全部版面";
    public static final String MENU_MY_ACTIVITIES = "我的动态";

    public static final String SAVE_IMAGE_PATH = "byhhImage";

    public static final String USER_INFO = "userInfo";

    /**
     * The URL constants below, and the URLs built elsewhere in this document, repeat this host as
     * literal text instead of building on DOMAIN, so a host change has to touch each one.
     */
    public final static String DOMAIN = "bbs.whnet.edu.cn";

    public static final String GUEST_USER = "guest";

    public static final String ARTICLE_LIST = "articleList";

    public static final String ARTICLE_NUM = "articleNum";

    public static final String ARTICLE_DETAIL = "articleDetail";

    public static final String BOARD_DETAILS = "boardDetails";

    public static final String TOP_ARTICLE_LIST = "topArticleList";

    /**
     * These values are used as lookup keys, so two constants sharing a value would read and
     * overwrite the same entry.
     */
    public static final String CACHE_NEWS = "news";

    /**
     * Differs from CACHE_KEY_CONT_DAY only in case and a trailing "s"; key lookups are
     * case-sensitive, so the two name separate entries.
     */
    public static final String CONT_DAY = "contdays";

    public static final String CACHE_KEY_BOOKMARK_BOARD = "bookmark";

    public static final String CACHE_KEY_LIKE_NEWS = "likeNews";

    public static final String CACHE_KEY_LIKE_NEWS_NUM = "likeNewsNum";

    public static final String CACHE_KEY_MAIL_NEWS = "mailNews";

    public static final String CACHE_KEY_MAIL_NEWS_NUM = "mailNewsNum";

    public static final String CACHE_KEY_RE_NEWS = "reNews";

    public static final String CACHE_KEY_RE_NEWS_NUM = "reNewsNum";

    public static final String CACHE_KEY_AT_NEWS = "atNews";

    public static final String CACHE_KEY_AT_NEWS_NUM = "atNewsNum";

    public static final String CACHE_KEY_ALL_GROUP = "allGroup";

    public static final String CACHE_KEY_CONT_DAY = "contDay";

    public static final String CACHE_KEY_NEW_MAIL_FLAG = "newMailFlag";

    public final static String DB_UI = "DB_UI";

    /**
     * Name of the SharedPreferences file that LoginManager reads and writes with the K_ keys
     * below.
     */
    public final static String DB_PER = "DB_PER";

    public final static String K_PHOTO_PATH = "photoPath";

    public final static String K_PHOTO_TYPE = "photoType";

    /**
     * Preference keys are matched by exact string, so changing a value orphans whatever was stored
     * under the old one.
     */
    public final static String K_SAVED_ACCOUNT = "K_SAVED_ACCOUNT";

    public final static String K_SAVED_PASSWORD = "K_SAVED_PASSWORD";

    public final static String K_BOOL_AUTO_LOGIN = "K_BOOL_AUTO_LOGIN";

    public final static String K_BOOL_SAVED_LOGIN_DATA = "K_BOOL_SAVED_LOGIN_DATA";

    public final static String K_BOOL_ONLY_SHOW_UNREAD = "K_BOOL_ONLY_SHOW_UNREAD";

    public final static String K_BOOL_AUTO_SHOW_PICTURE = "K_BOOL_AUTO_SHOW_PICTURE";

    public final static String K_BOOL_AUTO_UPDATE = "K_BOOL_AUTO_UPDATE";

    public final static String K_BOOL_REMIND = "K_BOOL_REMIND";

    public final static String K_BOOL_VOICE = "K_BOOL_VOICE";

    public final static String K_BOOL_REMIND_NEWS = "K_BOOL_REMIND_NEWS";

    public final static String K_BOOL_REMIND_MAILS = "K_BOOL_REMIND_MAILS";

    public final static String K_BOOL_VIBRATE = "K_BOOL_VIBRATE";

    /**
     * The K_INT_ keys hold int values and the K_BOOL_ keys hold booleans; reading one with the
     * other type's getter throws ClassCastException.
     */
    public final static String K_INT_UPLOAD_PIC = "K_INT_UPLOAD_PIC";

    public final static String K_INT_TIME_INTERVAL = "K_INT_TIME_INTERVAL";

    public final static String K_PHOTO_LIST = "photoList";

    public final static String K_INIT_POSITION = "initPosition";

    public final static String NATIVE_PHOTO = "nativePhoto";

    public final static String NET_PHOTO = "netPhoto";

    public final static String EMPTY_STR = "";

    public final static String ERROR_RESULT = "error";

    public final static String RESULT_DATA = "result_data";

    public final static String MY_FRIENDS = "myFriends";

    /**
     * Intent extra keys; sender and receiver must use the same constant for the value to arrive.
     */
    public final static String EXTRA_BOARD_NAME = "boardName";

    public static final String EXTRA_POST_TYPE = "postType";

    public static final String EXTRA_USER_NAME = "userName";

    public static final String EXTRA_T_STRING = "tString";

    public static final String EXTRA_U_STRING = "uString";

    public static final String EXTRA_FILE_NAME = "fileName";

    public static final String REPLY_TITLE = "replyTitle";

    public static final String REPLY_SUMMARY = "summary";

    public static final String EXTRA_START_NUM = "startNum";

    public static final String IMG_URL = "imgUrl";

    /**
     * Post-type labels; as Strings they must be compared with equals, not ==.
     */
    public static final String POST_TYPE_NEW = "发表文章";

    public static final String POST_TYPE_REPLY = "回复文章";

    public static final String POST_TYPE_MAIL = "发送信件";

    public static final String POST_TYPE_REPLY_MAIL = "回复信件";

    public static final String POST_TYPE_FEEDBACK = "反馈";

    /**
     * Senders and receivers must both use this constant, since its value does not spell out the
     * constant's name.
     */
    public static final String ACTION_REQUEST_NETWORK_FAILED = "ACTION_QUEST_NETWORK_FAILED";

    /**
     * Small int codes; each group only needs distinct values within itself, and the groups reuse 1
     * and 2.
     */
    public static final int FORMAT_TYPE_ONE = 1;

    public static final int FORMAT_TYPE_TWO = 2;

    public static final int ENUM_TOP10_LIST_VIEW = 1;

    public static final int ENUM_RECOMMENDATION_LIST_VIEW = 2;


    /**
     * These endpoints serve XML documents, as their file extensions show.
     */
    public static final String URL_TOP_10 = "http://bbs.whnet.edu.cn/xml/posttop10.xml";

    public static final String URL_RECOMENDATION = "http://bbs.whnet.edu.cn/morecommend.xml";

    public static final String URL_TOP_BOARD = "http://bbs.whnet.edu.cn/xml/topboard.xml";


    //Menu section
    public static final int BOOKMARK = 1;
    /**
     * Ids run from BOOKMARK = 1 through SETTING = 8, one for each MENU_ label, though the labels
     * are declared in a different order.
     */
    public static final int ALLGROUP = 2;
    public static final int MYACTIVITIES  = 3;
    public static final int MYARTICLE  = 4;
    public static final int MYMAILS  = 5;
    public static final int MYFRIENDS   = 6;
    public static final int GAME    = 7;
    public static final int SETTING     = 8;


    /**
     * Title-bar modes 1 to 6; each value must stay unique within this group.
     */
    public static final int TITLE_RIGHT_SEARCH = 1;

    public static final int TITLE_RIGHT_ADD = 2;

    public static final int TITLE_NO_RIGHT = 3;

    public static final int TITLE_RIGHT_CLEAR = 4;

    public static final int TITLE_IN_SEARCH = 5;

    public static final int TITLE_NOTICE_SEARCH = 6;

    /**
     * Written as Unicode escapes, so the resulting strings do not depend on the source file's
     * encoding.
     */
    public final static String GROUP_BBS_SYSTEM = "BBS\u7cfb\u7edf";
    public final static String GROUP_CAMPUS_PUBLIC = "\u6821\u56ed\u516c\u76ca";
    public final static String GROUP_HUST = "\u534e\u4e2d\u79d1\u6280\u5927\u5b66";
    public final static String GROUP_DEVELOP = "\u6280\u672f\u5f00\u53d1";
    public final static String GROUP_AREA_UNIVERSITIES = "\u5730\u533a/\u9662\u6821";
    public final static String GROUP_COMPUTER = "\u7535\u8111\u5e94\u7528";
    public final static String GROUP_TRAVEL = "\u4eba\u5728\u65c5\u9014";
    public final static String GROUP_SCIENCE = "\u5b66\u672f\u79d1\u5b66";
    public final static String GROUP_LITERATURE = "\u6587\u5b66\u827a\u672f";
    public final static String GROUP_ENTERTAINMENT = "\u4f11\u95f2\u5a31\u4e50";
    public final static String GROUP_SPORTS = "\u4f53\u80b2\u8d5b\u573a";
    public final static String GROUP_NINE_ART = "\u7b2c\u4e5d\u827a\u672f";

}
