/*
 * Describes one message entry. Sender, board, title, time and file name are common to all entries,
 * while some fields apply only to certain kinds of message, and a flag marks whether the entry was
 * read. Implementing Serializable lets instances be written whole through Java serialization.
 */
package seldetro.byhhandroid.beans;

import java.io.Serializable;

/**
 * 我的消息对应的实体类
 */

public class MyNewsEntity implements Serializable {
    private String userName;//发信人用户名
    private String boardName;//版面名
    private String title;//主题
    private String time;//发射时期
    private String fileName;//文件名（新建文章时会用到）
    private String newsType;//消息类型（@我的话会用到）
    private String tString;//文章标题（@我的回复会用到）
    private String uString;//回复人（@我的回复会用到）
    /**
     * Defaults to false, so an entry whose setRead is never called counts as unread.
     */
    private boolean isRead;//是否已经读过（未读信息会用到）

    public void setUserName(String userName){
        this.userName = userName;
    }

    public String getUserName(){
        return this.userName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getTitle(){
        return this.title;
    }

    public void setTime(String time){
        this.time = time;
    }

    public String getTime(){
        return this.time;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }

    public String getFileName(){
        return this.fileName;
    }

    public String getNewsType() {
        return newsType;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    /**
     * The accessors keep the lower-case second letter of the field name, as in gettString and
     * settString, so callers must use these exact spellings.
     */
    public String gettString() {
        return tString;
    }

    public void settString(String tString) {
        this.tString = tString;
    }

    public String getuString() {
        return uString;
    }

    public void setuString(String uString) {
        this.uString = uString;
    }

    /**
     * The boolean property uses the isRead and setRead pair rather than getIsRead, following the
     * JavaBean form for boolean properties.
     */
    public  boolean isRead(){
        return this.isRead;
    }

    public void setRead(boolean isRead){

        this.isRead = isRead;
    }
}
