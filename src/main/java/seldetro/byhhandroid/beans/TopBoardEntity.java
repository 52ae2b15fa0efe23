/*
 * This is a plain bean for one popular board, with a getter and setter per field. All four fields
 * are strings, the online count included, and all start as null.
 */
package seldetro.byhhandroid.beans;

/**
 * 热门版面列表中的一项。
 */
public class TopBoardEntity {
    private String id;
    private String boardName;//版面英文名
    private String boardTitle;//版面标题
    private String onlineCount;//在线人数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public String getBoardTitle() {
        return boardTitle;
    }

    public void setBoardTitle(String boardTitle) {
        this.boardTitle = boardTitle;
    }

    public String getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(String onlineCount) {
        this.onlineCount = onlineCount;
    }
}
