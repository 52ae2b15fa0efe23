/*
 * Lookups ignore the bookmark and read flags, because equals and hashCode both go by boardName
 * alone. Only the bookmark flag has a pinned JSON key; the other fields keep the names their
 * accessors give.
 */
package seldetro.byhhandroid.beans;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 一个版面；以 JSON 形式缓存在 ACache "allGroup" 中。两个对象版面名相同即视为相等。
 */
public class BoardItemEntity {
    private String boardName;//版面英文名
    private String boardTitle;//版面中文名
    private String boardSec;//所属分区
    private int fileNum;//文章数
    //isXxx()与setIsXxx()在fastjson中属性名不同，这里固定JSON键名，保证存取一致
    @JSONField(name = "isBookmark")
    private boolean isBookmark;//是否已收藏
    /**
     * isHasRead and setHasRead both map to the JSON name hasRead, so this field needs no pinned
     * key.
     */
    private boolean hasRead;//是否已读完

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

    public String getBoardSec() {
        return boardSec;
    }

    public void setBoardSec(String boardSec) {
        this.boardSec = boardSec;
    }

    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public boolean isBookmark() {
        return isBookmark;
    }

    public void setIsBookmark(boolean isBookmark) {
        this.isBookmark = isBookmark;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BoardItemEntity)) return false;
        String other = ((BoardItemEntity) o).boardName;
        // Two null names count as equal, and hashCode gives null 0 to match.
        return boardName == null ? other == null : boardName.equals(other);
    }

    @Override
    public int hashCode() {
        return boardName == null ? 0 : boardName.hashCode();
    }
}
