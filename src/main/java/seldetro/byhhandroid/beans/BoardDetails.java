/*
 * Holds one board's descriptive details as plain strings, plus an array of moderator names, and
 * exposes each value through a getter and setter pair.
 */
package seldetro.byhhandroid.beans;

/** 版面详细信息
 */
public class BoardDetails {
    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them directly without the accessors.
     */
    String boardMaster[];//版主
    String boardEnName;//版面英文名
    String boardChName;//版面中文名
    String boardType;//讨论区类型:连网讨论区,校园公告栏等
    String boardDistrict;//版区
    String boardPostLimit;//要求
    String boardUploadLimit;//上传限制
    String boardFundation;//基金

    /**
     * Returns the stored array itself, not a copy, so a caller that edits its elements changes
     * this object; the result is null until setBoardMaster runs.
     */
    public String[] getBoardMaster() {
        return boardMaster;
    }
    /**
     * Keeps the caller's array reference, so later changes to that array show through
     * getBoardMaster.
     */
    public void setBoardMaster(String[] boardMaster) {
        this.boardMaster = boardMaster;
    }
    public String getBoardEnName() {
        return boardEnName;
    }
    public void setBoardEnName(String boardEnName) {
        this.boardEnName = boardEnName;
    }
    public String getBoardChName() {
        return boardChName;
    }
    public void setBoardChName(String boardChName) {
        this.boardChName = boardChName;
    }
    public String getBoardType() {
        return boardType;
    }
    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }
    public String getBoardDistrict() {
        return boardDistrict;
    }
    public void setBoardDistrict(String boardDistrict) {
        this.boardDistrict = boardDistrict;
    }
    public String getBoardPostLimit() {
        return boardPostLimit;
    }
    public void setBoardPostLimit(String boardPostLimit) {
        this.boardPostLimit = boardPostLimit;
    }
    public String getBoardUploadLimit() {
        return boardUploadLimit;
    }
    public void setBoardUploadLimit(String boardUploadLimit) {
        this.boardUploadLimit = boardUploadLimit;
    }
    public String getBoardFundation() {
        return boardFundation;
    }
    public void setBoardFundation(String boardFundation) {
        this.boardFundation = boardFundation;
    }
}
