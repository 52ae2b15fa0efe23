package seldetro.byhhandroid.network.request;

/**
 * Each constant selects one URL and request class in RequestFactory.buildRequest.
 */
public enum RequestType {
	LOGIN,
	LOGOUT, 	//登出
	TOP10, 	//十大
	TOPBOARD,
	/**
	 * buildRequest has no case for RECOMMENDATION, so building this type returns null.
	 */
	RECOMMENDATION,
	SUBSCRIPTION,
	MORE_COMMENT, //更多推荐
	SUB_BOARD, //分区版面
	MY_POSTS, //我的文章
	ARTICLE_ONE, //获取一篇文章
	BOARD_CONTENT, //版面内容
	USER_DETAIL,
	POST_NEW_ARTICLE,
	POST_MAIL,
	BOOK_BOARD,  //收藏某版面
	UN_BOOK_BOARD, // 取消收藏某版面
	MY_FRIENDS,
	ADD_FRIENDS,
	DEL_FRIENDS,
	
	GET_MY_NEWS_COUNT, // 获取未读新闻数量
	GET_MY_NEWS_LIST, // 获取new列表
	READ_NEW,//读取单篇new
	CLEAR_MY_NEWS, //清除所有的new
	
	MY_NEW_MAILS, //获取未读邮件数量
	
	INBOX_MAIL, // 收件箱中信件
	OUTBOX_MAIL, //发件箱中信件
	MAIL_CONTENT, // 获得一封信件
	DEL_MAIL, // 删除邮件
	
	REPUBLISH, //转载
	LIKE, //推荐
	
	SPLASH_IMG, //获得主页轮播图及引导页图片
	
	ONLINE_NUM, //获得在线用户数
	
	ONLINE_FRIENDS,	//获得好友在线状况
	
	BOARD_DETAILS // 获得一个版面的详情
	
}
