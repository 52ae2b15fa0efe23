/*
 * Carries one article's title, board name, post time and file name as strings between the code
 * that fills it and the code that reads it; each field is null until its setter runs.
 */
package seldetro.byhhandroid.beans;

public class MyArticleEntity {
    private String articleTitle;
    private String boardName;
    private String postTime;
    private String fileName;

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
