/*
 * This is a plain bean for one article of a thread: a getter and setter per field and no logic.
 * Sequence numbers and like counts are kept as strings, exactly as set.
 */
package seldetro.byhhandroid.beans;

/**
 * 一篇文章（主贴或回复）的详细内容；所有字段都可能为 null。
 */
public class ArticleDetailEntity {
    private String num;//文章序号
    private String articleTitle;//标题
    private String authorName;//作者
    private String articleDetail;//正文，各行以<br>连接
    private String postTime;//发表时间
    private String clientType;//发表来源
    private String fileName;//文件名
    /**
     * This is a string, so callers must parse it before doing arithmetic with it.
     */
    private String likeNum;//点赞数
    private String start;//所在页的起始序号
    private boolean isLiked;//自己是否已点赞

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getArticleDetail() {
        return articleDetail;
    }

    public void setArticleDetail(String articleDetail) {
        this.articleDetail = articleDetail;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public boolean isLiked() {
        return isLiked;
    }

    /**
     * The setter is named setLiked, not setIsLiked. That makes fastjson read both it and isLiked
     * as the property liked, so this field needs no pinned JSON key, unlike the isXxx fields in
     * the other beans.
     */
    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }
}
