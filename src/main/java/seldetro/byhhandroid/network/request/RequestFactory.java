/*
 * Builds Volley requests for the forum's HTTP endpoints and owns a lazily created shared queue and
 * two image loaders. buildRequest turns a RequestType and a parameter map into a concrete
 * ByhhAndroidRequest subclass with a full URL. The same callback is wired to both the success path
 * and an error listener. One RequestQueue, created on first use with a CookiesHurlStack, is reused
 * by the image loader and the image-data loader, each of which is also created on its first call.
 * The cookie-change listener is forwarded to a static setter on ByhhAndroidRequest, so it is not
 * tied to any one request.
 */
package seldetro.byhhandroid.network.request;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.caches.LruImageCache;
import com.android.volley.caches.LruImageDataCache;
import com.android.volley.cookies.OnCookiesDataChangedListener;
import com.android.volley.cookies.CookiesHurlStack;
import com.android.volley.images.ImageDataLoader;
import com.android.volley.images.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.security.InvalidParameterException;
import java.util.Map;

public class RequestFactory {
	
	/**
	 * Created on the first getRequestQueue call and kept from then on. The Context passed to later
	 * calls is ignored.
	 */
	private static RequestQueue mRequestQueue = null;
	
	/**
	 * Built lazily by initImageLoader over mRequestQueue and the LruImageCache singleton, so
	 * bitmaps share one cache across all callers.
	 */
	private static ImageLoader mImageLoader = null;
	
	/**
	 * Built lazily by initImageDataLoader over the same queue and the LruImageDataCache singleton.
	 */
	private static ImageDataLoader mImageDataLoader = null;
	
	public static RequestQueue getRequestQueue(Context context){
		if (mRequestQueue == null){
			// A CookiesHurlStack is the HTTP stack for every request in this queue, including the
			// image and image-data fetches made through the loaders below.
			mRequestQueue = Volley.newRequestQueue(context, new CookiesHurlStack());
		}
		
		return mRequestQueue; 
	}
	
	private static Response.ErrorListener getErrorListener(final RequestCallback callback){
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures reach the same callback as successes, with a null result and the
				// error's text as the second argument. Callbacks must therefore handle a null
				// result.
				callback.onResult(null, error.toString());
			}
		}; 
	}
	
	/**
	 * build a request for we offered
	 * @param type request apis type
	 * @param data
	 * 			 request parameters, used for the url or as post data
	 * @param callback
	 * 			 deal Result of api
	 * @return the built request, or null if the type is not supported
	 */
	public static ByhhAndroidRequest buildRequest(RequestType type, Map<String, String> data, RequestCallback callback){
		// Stays null for any type without a case below, for example RECOMMENDATION. That null is
		// what the caller gets back.
		ByhhAndroidRequest result = null;
		// Each case appends scheme, host, path and query into this builder. Values taken from data
		// are appended exactly as given, with no URL encoding.
		StringBuilder url = new StringBuilder();
		
		switch (type) {
		case LOGIN:
			url=url.append("http://")
					.append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbslogin");
			// Login sends data as the POST body, and the URL carries no query.
			result = new LoginRequest(Method.POST, url.toString(), data, callback, getErrorListener(callback));
			break;
			
		case LOGOUT:
			url=url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbslogout?xml=1");
			// GET requests here pass null for data because everything they need is already in the
			// URL.
			result = new LogoutRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case TOP10:
			url = url.append("http://")
					.append("bbs.whnet.edu.cn")
					.append("/xml/posttop10.xml");
			result = new Top10Request(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case TOPBOARD:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/xml/topboard.xml");
			result = new GetTopBoardRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case SUBSCRIPTION:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsbrd?xml=1");
			result = new SubscriptionListRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case MORE_COMMENT:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/morecommend.xml");
			result = new MoreCommendRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case SUB_BOARD:
			// data must be non-null for this and every other case that reads keys from it. For
			// group 3 the URL ends in bbsboa?3=&xml=1, with the group index used as a parameter
			// name.
			String parentTag = data.get("group");
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsboa?").append(parentTag).append("=&xml=1");
			result = new SubBoardRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case MY_POSTS:
			String startNum = data.get("startNum");
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsmyposts?start=").append(startNum).append("&xml=1");
			// Unlike the other GET cases, data is also handed to the request, besides startNum
			// being placed in the query.
			result = new MyArticleRequest(Method.GET, url.toString(), data, callback, getErrorListener(callback));
			break;
		case ARTICLE_ONE:
			String articleBoardName = data.get("boardName");
			String fileName = data.get("fileName");
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsnewtcon?")
					.append("board=").append(articleBoardName)
					.append("&file=").append(fileName).append("&xml=1");
			// For example, boardName Test and fileName F give bbsnewtcon?board=Test&file=F&xml=1.
			result = new GetOneArticleRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		
		case BOARD_CONTENT:
			String boardName = data.get("boardName");
			String start = data.get("startNum");
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsnewtdoc?")
					.append("board=").append(boardName)
					.append("&start=").append(start).append("&xml=1&summary=1");
			// For example, boardName Test and startNum 20 give
			// bbsnewtdoc?board=Test&start=20&xml=1&summary=1.
			result = new BoardContentRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
			
		case USER_DETAIL:
			String userName = data.get("userName");
			url = url.append("http://")
					.append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsqry?userid=")
					.append(userName)
					.append("&xml=1");
			result = new UserDetailRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case POST_NEW_ARTICLE:
			url=url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbssnd");
			// New articles and mails share PostRequest and differ only in the endpoint path. The
			// form fields come entirely from data.
			result = new PostRequest(Method.POST, url.toString(), data, callback, getErrorListener(callback));
			break;
		case POST_MAIL:
			url=url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbssndmail");
			result = new PostRequest(Method.POST, url.toString(), data, callback, getErrorListener(callback));
			break;
		case BOOK_BOARD:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsbrdadd?" )
					.append("board=").append(data.get("boardName"))
					.append("&xml=1");
			// Booking and unbooking share BookBoardRequest. Only the path differs, bbsbrdadd here
			// and bbsbrddel below.
			result = new BookBoardRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case UN_BOOK_BOARD:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsbrddel?")
					.append("board=").append(data.get("boardName"))
					.append("&xml=1");
			result = new BookBoardRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case MY_FRIENDS:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsfall?xml=1");
			result = new MyFriendsRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case ADD_FRIENDS:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsfadd");
			result = new AddFriendsRequest(Method.POST, url.toString(), data, callback, getErrorListener(callback));
			break;
		case DEL_FRIENDS:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsfdel");
			result = new DelFriendsRequest(Method.POST, url.toString(), data, callback, getErrorListener(callback));
			break;
		case GET_MY_NEWS_LIST:
			url = url.append("http://").append("bbs.whnet.edu.cn")
			         .append("/cgi-bin/bbsnewsfeed?action=get&xml=1");
			// The list and count requests hit the same bbsnewsfeed get action. Only the extra
			// onlycount=1 below tells them apart.
			result = new GetMyNewsListRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case GET_MY_NEWS_COUNT:
			 url = url.append("http://").append("bbs.whnet.edu.cn")
             .append("/cgi-bin/bbsnewsfeed?action=get&xml=1&onlycount=1");
            result = new GetMyNewsCountRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
            break;
		case CLEAR_MY_NEWS:
			url = url.append("http://").append("bbs.whnet.edu.cn")
			         .append("/cgi-bin/bbsnewsfeed?action=clear");
			// Clearing uses action=clear without xml=1, unlike the other bbsnewsfeed calls.
			result = new ClearMyNewsRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case READ_NEW:
			url = url.append("http://").append("bbs.whnet.edu.cn")
			         .append("/cgi-bin/bbsnewsfeed?action=read")
			         .append("&t=").append(data.get("tString"))
			         .append("&u=").append(data.get("uString")).append("&xml=1");
			// Both tString and uString must be present in data. They are copied into the t and u
			// parameters.
			result = new GetNewsDetailRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case MY_NEW_MAILS:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsgetmsg")
					.append("?xml=1");
			result = new MyNewMailsRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case INBOX_MAIL:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsmail")
					.append("?start=")
					.append("&backup=")
					.append("&xml=1");
			// Inbox and outbox use the same bbsmail endpoint with start left empty. An empty
			// backup is sent here, while the outbox case sends backup=1.
			result = new MyMailsRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case OUTBOX_MAIL:
			url = url.append("http://").append("bbs.whnet.edu.cn")
			.append("/cgi-bin/bbsmail")
			.append("?start=")
			.append("&backup=1")
			.append("&xml=1");
			result = new MyMailsRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
			
		case MAIL_CONTENT:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsmailcon?")
					.append("file=").append(data.get("file"))
					.append("&num=").append(data.get("num"))
					.append("&backup=").append(data.get("backup"))
					.append("&xml=1");
			// backup is passed through from data, so one request type serves mail from either box.
			// The file, num and backup keys must all be present.
			result = new MailContentRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case DEL_MAIL:
			url = url.append("http://").append("bbs.whnet.edu.cn")
			         .append("/cgi-bin/bbsdelmail")
			         .append("?file=").append(data.get("file"))
			         .append("&xml=1")
			         .append("&backup=").append(data.get("backup"));
			// backup is passed through from data as in MAIL_CONTENT, here placed after xml=1.
			result = new DelMailRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case REPUBLISH:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					.append("/cgi-bin/bbsccc?")
					.append("board=").append(data.get("srcBoard"))
					.append("&file=").append(data.get("fileName"))
					.append("&target=").append(data.get("toBoard"))
					.append("&xml=1");
			// Reposts fileName from srcBoard to toBoard using a GET. All three keys must be in
			// data.
			result = new RepublishRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case LIKE:
			url = url.append("http://").append("bbs.whnet.edu.cn")
			         .append("/cgi-bin/bbssndlike?")
			         .append("board=").append(data.get("boardName"))
			         .append("&file=").append(data.get("fileName"))
			         .append("&userid=").append(data.get("userName"))
			         .append("&num=").append(data.get("num"))
			         .append("&start=").append(data.get("start")) 
			         .append("&xml=1");
			// boardName, fileName, userName, num and start are all read from data and appended in
			// that order.
			result = new LikeRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case SPLASH_IMG:
			url = url.append("http://").append("bbs.whnet.edu.cn")
					 .append("/xml/wwwlogin.xml");
			result = new GetSplashImage(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case ONLINE_NUM:
			url = url.append("http://").append("bbs.whnet.edu.cn")
			         .append("/cgi-bin/bbsfoot").append("?xml=1");
			result = new GetOnlineNumRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		case ONLINE_FRIENDS:
			url = url.append("http://").append("bbs.whnet.edu.cn")
			         .append("/cgi-bin/bbsfriend").append("?xml=1");
			// This request is built with no data argument, unlike every other case.
			result = new GetOnlineFriendsRequest(Method.GET, url.toString(), callback, getErrorListener(callback));
			break;
		case BOARD_DETAILS:
			String detailsBoardName = data.get("boardName");
			url = url.append("http://").append("bbs.whnet.edu.cn")
					 .append("/cgi-bin/bbsbinfo")
					 .append("?board=").append(detailsBoardName).append("&xml=1");
			result = new GetBoardDetailsRequest(Method.GET, url.toString(), null, callback, getErrorListener(callback));
			break;
		// No exception is thrown for unhandled types. The null result is the only signal.
		default:
			break;
		}
		
		return result;
	}
	
	public static void setOnCookiesDataChangedListener(OnCookiesDataChangedListener listener){
		if (listener == null){
			// A null listener is rejected up front instead of being forwarded.
			throw new NullPointerException();
		}
		// Set through a static method on ByhhAndroidRequest, so the listener is not bound to a
		// single request instance.
		ByhhAndroidRequest.setOnCookiesDataChangedListener(listener);
	}
	
	
/***************************************************************
 * *************************Image Loader********************* **
 **************************************************************/
	private static void initImageLoader(Context context){
		// Creating the queue here means an image load made before any API request still uses the
		// shared queue and its cookie stack.
		if (mRequestQueue == null){
			getRequestQueue(context);
		}
		// Each call replaces mImageLoader. Callers reach this only while it is still null.
		mImageLoader = new ImageLoader(mRequestQueue, LruImageCache.getInstance());
	}
	
	/**
	 * @param fromCache : true if get bitmap from cache, 
	 * 					  false if from network
	 */
	public static void makeNetworkImage(Context context, ImageView view, String imageURL, int defaultImageResId, int errorImageResId, boolean fromCache){
		// A null or empty URL throws InvalidParameterException before any loader or queue is
		// created.
		if (imageURL== null || imageURL.equals(""))
			throw new InvalidParameterException();
		
		if (mImageLoader == null){
			initImageLoader(context);
		}
		
		// The listener is built from the target view and the two resource ids for the placeholder
		// and error images.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, defaultImageResId, errorImageResId);
		// When fromCache is true the loader's get is used, which can answer from the LRU cache.
		// When it is false, getFromNetwork is called instead.
		if (fromCache)
			mImageLoader.get(imageURL, listener);
		else 
			mImageLoader.getFromNetwork(imageURL, listener);
	}
	
	public static void makeNetworkImage(Context context, ImageView view, String imageURL, int defaultImageResId, int errorImageResId){
		// Defaults fromCache to true, so it reads through the cache.
		makeNetworkImage(context, view, imageURL, defaultImageResId, errorImageResId, true);
	}
	
/******************************************************************
 *******************Image Data Loader******************************
 ******************************************************************/
	private static void initImageDataLoader(Context context) {
		// Reuses or creates the shared queue, so image bytes travel over the same cookie-aware
		// stack as API requests.
		if (mRequestQueue == null){
			getRequestQueue(context);
		}
		mImageDataLoader = new ImageDataLoader(mRequestQueue, LruImageDataCache.getInstance());
	}

	/**
	 * Unlike makeNetworkImage, the URL is not checked here and goes straight to the loader, along
	 * with the caller's listener.
	 */
	public static void getNetworkImageData(Context context, String imageURL, ImageDataLoader.ImageDataListener l){
		if (mImageDataLoader == null){
			initImageDataLoader(context);
		}
		
		mImageDataLoader.get(imageURL, l);
	}
}
