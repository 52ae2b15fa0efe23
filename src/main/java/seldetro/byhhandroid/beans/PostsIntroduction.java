/*
 * This bean is stored two ways: Java serialization keeps every field by name, and fastjson goes by
 * the accessors. A field change must therefore suit both.
 */
package seldetro.byhhandroid.beans;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 版面文章列表或十大热门中一篇文章的概要。置顶文章列表经 Intent 以 Serializable 传递，十大列表以 JSON 存入磁盘缓存。
 */
public class PostsIntroduction implements Serializable {
    private String board;//所在版面
    private String title;//标题
    private String titleEsc;//转义后的标题
    private String author;//作者
    private String file;//文件名
    private String summary;//摘要
    private String postTime;//发表时间
    /**
     * Counts are strings, so callers must parse them before doing arithmetic.
     */
    private String replyCount;//回复数
    private String likeCount;//点赞数
    //isXxx()与setIsXxx()在fastjson中属性名不同，这里固定JSON键名，保证存取一致
    @JSONField(name = "isTop")
    private boolean isTop;//是否置顶
    /**
     * No pinned key is needed here, because isRead and setRead both map to the JSON name read.
     */
    private boolean isRead;//是否已读
    @JSONField(name = "isLiked")
    private boolean isLiked;//自己是否已点赞

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleEsc() {
        return titleEsc;
    }

    public void setTitleEsc(String titleEsc) {
        this.titleEsc = titleEsc;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }
}
