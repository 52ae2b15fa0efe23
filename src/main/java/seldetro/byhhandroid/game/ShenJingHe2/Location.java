/*
 * This is a mutable board cell whose coordinates can be reset with setXY. Its path field is
 * package-private, so other classes in this package can use it directly without an accessor.
 */
package seldetro.byhhandroid.game.ShenJingHe2;

/**
 * 棋盘上的一个格子。
 */
public class Location {
    private int x;
    private int y;
    //状态：0 空地，1 墙，9 鹤
    private int status;
    //到棋盘边缘的步数，墙为 100
    int path;

    public Location(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
