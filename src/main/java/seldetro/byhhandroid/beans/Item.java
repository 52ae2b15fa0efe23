/*
 * This is a plain bean with a getter and setter per field and no logic. fastjson reads and writes
 * it through those accessors, so renaming one changes its JSON key, and entries cached under the
 * old key would load with that field null.
 */
package seldetro.byhhandroid.beans;

/**
 * 推荐文章列表中的一项；以 JSON 形式存入磁盘缓存。
 */
public class Item {
    private String title;//标题
    private String author;//作者
    private String board;//所在版面
    private String filename;//文件名
    private String summary;//摘要

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
