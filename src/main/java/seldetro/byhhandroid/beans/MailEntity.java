/*
 * This is a mail summary bean with no logic. Because it is Serializable and declares no
 * serialVersionUID, changing its fields changes the stored form; a cached list written before such
 * a change may fail to read back, and ACache then returns null.
 */
package seldetro.byhhandroid.beans;

import java.io.Serializable;

/**
 * 一封信件的概要；列表以 Serializable 形式存入 ACache。
 */
public class MailEntity implements Serializable {
    private int id;//信件序号
    private String fileName;//文件名
    private String userID;//发信人或收信人
    private String sendTime;//发送时间
    private String mailTitle;//标题
    private boolean isRead;//是否已读

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getMailTitle() {
        return mailTitle;
    }

    public void setMailTitle(String mailTitle) {
        this.mailTitle = mailTitle;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * Java serialization stores fields, so these accessor names do not affect the cached form.
     */
    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
