/*
 * Runs a catch-the-crane game on a 9×9 board of ovals drawn on a translucent SurfaceView, with odd
 * rows set half a cell to the right. Each tap on an empty cell makes it a wall, then the crane
 * takes its turn; a tap off the board starts a new round. All state lives in the Location matrix:
 * status marks empty (0), wall (1) or crane (9), and the public path field holds a per-turn score
 * of how far a cell is from the border. A turn runs onTouch, then move, which checks for escape or
 * capture and, while can is true, rescores cells through clearAllPath, getBestPath and callCost
 * before catMoveTo; onTouch then redraws with paintGraph.
 */
package seldetro.byhhandroid.game.ShenJingHe2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.util.Random;
import java.util.Vector;

public class Game extends SurfaceView implements SurfaceHolder.Callback,
        View.OnTouchListener {
    private static final int Row = 9;
    private static final int Col = 9;
    /**
     * Indexed [row][column]. The Location objects are created once in the constructor and reused;
     * initGame only resets their status.
     */
    private Location[][] matrix;
    /**
     * The cell that currently holds the crane; catMoveTo and initGame keep exactly one cell at
     * status 9.
     */
    private Location cat;

    /**
     * The neighbour that callCost scored lowest. When minPath ends at 81 or less, it was set
     * during the current turn.
     */
    private Location bestLocation;
    /**
     * Lowest neighbour score found so far; onTouch and initGame put it back to 100 so each turn
     * compares afresh.
     */
    private int minPath;

    /**
     * Crane moves made this round, reported in the win message.
     */
    private int step;
    /**
     * True until the first escape message of a round, so later taps get the restart hint instead
     * of a repeated loss.
     */
    private boolean isNoFailed;
    /**
     * While true, each turn recomputes the path scores. Once a turn finds no neighbour scoring 81
     * or less it becomes false, and only initGame sets it back.
     */
    private boolean can;

    /**
     * Side of one cell in pixels, set to width / 11 in surfaceChanged and 0 before that; being
     * static, it is shared by every Game instance.
     */
    private static int cellWidth;

    public Game(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drawing on top with a translucent surface lets everything except the ovals show through.
        setZOrderOnTop(true);

        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
        matrix = new Location[Row][Col];
        for (int i = 0; i < Row; i++)
            for (int j = 0; j < Col; j++)
                matrix[i][j] = new Location(i, j);

        setOnTouchListener(this);

        // The board is set up before any surface exists; the first drawing happens in the surface
        // callbacks.
        initGame();
    }

    /**
     * Draws each cell as an oval coloured by its status, with row i at top i*cellWidth and column
     * j shifted by offset. Example with cellWidth 100: row 1, column 2 spans x 325 to 425 (200 +
     * 50 + 75) and y 100 to 200. The canvas is not cleared, but all 81 ovals are redrawn in the
     * same places.
     */
    private void paintGraph() {
        Canvas c = getHolder().lockCanvas();

        Paint p = new Paint();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        float offset = 0;

        for (int i = 0; i < 9; i++) {

            // cellWidth / 2 is integer division, so an odd width loses its remainder in the
            // half-cell shift.
            offset = i % 2 == 1 ? cellWidth / 2 : 0;
            offset += cellWidth * 0.75; // 矫正中间错位

            for (int j = 0; j < 9; j++) {

                Location l = getLocation(i, j);

                // 状态：0 空地，1 墙，9 鹤
                switch (l.getStatus()) {
                    case 0:
                        p.setColor(0xffd4d4d4);
                        break;
                    case 1:
                        p.setColor(0xffff845e);
                        break;
                    case 9:
                        p.setColor(0xffff0000);
                        break;
                    // Any other status keeps the colour of the previously drawn cell.
                    default:
                        break;
                }

                // getY is the column, so it sets the horizontal position; getX is the row, so it
                // sets the vertical one.
                c.drawOval(new RectF(l.getY() * cellWidth + offset, l.getX()
                        * cellWidth, (l.getY() + 1) * cellWidth + offset, (l.getX() + 1)
                        * cellWidth), p); // 画圆

            }
        }

        getHolder().unlockCanvasAndPost(c);
    }

    /**
     * Returns null for any coordinate off the 9×9 board; getNeighbor relies on this to report
     * missing neighbours at the edges.
     */
    private Location getLocation(int x, int y) {
        if (x < 0 || y < 0 || x > Row - 1 || y > Col - 1)
            return null;

        return matrix[x][y];
    }

    /**
     * Starts a round: resets the counters and flags, empties every cell, puts the crane in the
     * centre cell (4, 4) and scatters walls. It does not redraw; onTouch repaints after calling
     * it.
     */
    private void initGame() {
        step = 0;

        isNoFailed = true;
        can = true;
        minPath = 100;

        /*
         * 初始化状态
         */

        int wallNum = 5 + (int) (Math.random() * 15);

        for (int i = 0; i < Row; i++) {
            for (int j = 0; j < Col; j++) {
                matrix[i][j].setStatus(0);
            }
        }
        cat = getLocation((Row - 1) / 2, (Row - 1) / 2);
        cat.setXY((Row - 1) / 2, (Row - 1) / 2);
        cat.setStatus(9);

        // j counts only new walls; a roll that hits a wall or the crane retries, so wallNum
        // distinct walls are always placed.
        for (int j = 0; j < wallNum; ) {

            // Scaling by 1000 and taking % Row gives a row in 0..8; the column is found the same
            // way.
            int wallX = (int) (Math.random() * 1000 % Row);
            int wallY = (int) (Math.random() * 1000 % Col);

            if (getLocation(wallX, wallY).getStatus() == 0) {
                getLocation(wallX, wallY).setStatus(1);
                // New walls get the same score of 100 that clearAllPath gives walls.
                getLocation(wallX, wallY).path = 100;
                j++;
            }
        }
    }

    /**
     * True for any border cell: a product of 0 means row or column 0, and +1 == 9 means row or
     * column 8. x is compared with Col and y with Row, and both are 9.
     */
    private boolean isEscape(Location nowlocation) {
        if (nowlocation.getX() * nowlocation.getY() == 0
                || nowlocation.getX() + 1 == Col
                || nowlocation.getY() + 1 == Row)
            return true;
        return false;
    }

    /**
     * Maps direction 1..6 to a neighbour: 1 upper-left, 2 upper-right, 3 right, 4 lower-right, 5
     * lower-left, 6 left. Because odd rows are drawn half a cell right, an even row's diagonal
     * neighbours are at columns y-1 and y, and an odd row's at y and y+1. Example: direction 1
     * from (2, 4) gives (1, 3), and from (3, 4) it gives (2, 4). Returns null off the board or for
     * any other alpha.
     */
    private Location getNeighbor(Location nowLocation, int alpha) {

        Location neighbor = null;

        switch (alpha) {
            case 1:
                neighbor = nowLocation.getX() % 2 == 0 ? getLocation(
                        nowLocation.getX() - 1, nowLocation.getY() - 1)
                        : getLocation(nowLocation.getX() - 1,
                        nowLocation.getY());
                break;
            case 2:
                neighbor = nowLocation.getX() % 2 == 0 ? getLocation(
                        nowLocation.getX() - 1, nowLocation.getY())
                        : getLocation(nowLocation.getX() - 1,
                        nowLocation.getY() + 1);
                break;
            case 3:
                neighbor = getLocation(nowLocation.getX(),
                        nowLocation.getY() + 1);
                break;
            case 4:
                neighbor = nowLocation.getX() % 2 == 0 ? getLocation(
                        nowLocation.getX() + 1, nowLocation.getY())
                        : getLocation(nowLocation.getX() + 1,
                        nowLocation.getY() + 1);
                break;
            case 5:
                neighbor = nowLocation.getX() % 2 == 0 ? getLocation(
                        nowLocation.getX() + 1, nowLocation.getY() - 1)
                        : getLocation(nowLocation.getX() + 1,
                        nowLocation.getY());
                break;
            case 6:
                neighbor = getLocation(nowLocation.getX(),
                        nowLocation.getY() - 1);
                break;
            default:
                break;
        }
        return neighbor;
    }

    /**
     * If the target is a wall, a toast is shown and the wall is still replaced by the crane.
     */
    private void catMoveTo(Location location) {

        if (location.getStatus() == 1) {
            Toast.makeText(this.getContext(),
                    "!!!!!!嘎嘎嘎，触发大招，本鹤踹掉你的墙!!!!!!", Toast.LENGTH_SHORT)
                    .show();
        }

        location.setStatus(9);
        cat.setStatus(0);
        cat = location;
    }

    /**
     * Plays the crane's turn after the player places a wall. A crane already on the border has
     * escaped. Otherwise its open neighbours are gathered, and having none means the player wins.
     * If there are open neighbours, the crane moves to bestLocation, or to a random open neighbour
     * when no neighbour scored 81 or less.
     */
    private void move() {

        Location neighbor = null;
        Vector<Location> available = new Vector<Location>();
        Random randomAlpha;

        // 猫逃了
        if (isEscape(cat)) {
            if (isNoFailed) {
                isNoFailed = false;
                lose();
            } else {
                Toast.makeText(this.getContext(),
                        "请点击游戏外的右下区域重新开始！", Toast.LENGTH_SHORT).show();
            }
        } else {

            // Directions follow getNeighbor's order; off-board cells, walls and the crane's own
            // cell are never added.
            for (int i = 1; i < 7; i++) {
                neighbor = getNeighbor(cat, i);
                if (neighbor != null && neighbor.getStatus() == 0) {
                    available.add(neighbor);
                }
            }

            if (available.size() == 0)
                win();// 玩家胜利
            else {

                if (this.can) { // 是否需要重新计算路线？
                    this.clearAllPath();
                    this.getBestPath();
                    randomAlpha = new Random();

                    int alpha = randomAlpha.nextInt(2);
                    if (alpha == 1)
                        this.resetWall();

                    // callCost reads the scores just computed, so it must run after getBestPath.
                    this.callCost(cat);
                }

                // onTouch resets minPath to 100 and callCost is skipped once can is false, so
                // every later turn of the round lands here and moves at random.
                if (minPath > 81) {
                    can = false; // 不变点了
                    Random r = new Random();
                    catMoveTo(available.get(r.nextInt(available.size())));
                    step++;
                } else {
                    // With minPath at 81 or less, callCost set bestLocation this turn to a
                    // neighbour scoring below 100, so it is never a wall, whose score is 100.
                    catMoveTo(bestLocation);
                    step++;
                }
            }
        }

    }

    /**
     * Scans the six neighbours and keeps any score below the current minPath. Because the test is
     * strict, a tie goes to the lower direction number. Example: scores 3, 2, 2, 100, 5, 4 pick
     * direction 2 with minPath 2.
     */
    private void callCost(Location nowLocation) {
        Location neighbor;

        for (int i = 1; i <= 6; i++) {
            neighbor = getNeighbor(nowLocation, i);
            // neighbor is null when the crane is beside the board edge, but isEscape already ends the
            // turn for edge cells, so neighbours of a non-edge cell are always in range.
            Log.d("AAA", i + " = " + neighbor.path);
            if (neighbor.path < minPath) {
                minPath = neighbor.path;
                bestLocation = neighbor;
            }
        }
    }

    /**
     * Fills the path scores with four sweeps, each starting from a different corner, so that low
     * border scores can spread inward from every side. Each sweep visits (i, j) and (j, i) for i
     * and j in 0..7, counted from its corner, and calls callAroundPath on both. resetRoundPath
     * puts open border cells back to 0 after each sweep.
     */
    private void getBestPath() {
        int i = 0;
        int j = 0;

        for (i = 0; i < Row - 1; i++) {
            for (j = 0; j < Col - 1; j++) {
                callAroundPath(getLocation(i, j));
                callAroundPath(getLocation(j, i));
            }
        }
        this.resetRoundPath();


        for (i = 0; i < Row - 1; i++) {
            for (j = 0; j < Col - 1; j++) {
                callAroundPath(getLocation(j, Col - 1 - i));
                callAroundPath(getLocation(i, Col - 1 - j));
            }
        }
        this.resetRoundPath();

        for (i = 0; i < Row - 1; i++) {
            for (j = 0; j < Col - 1; j++) {
                callAroundPath(getLocation(Row - 1 - i, Col - 1 - j));
                callAroundPath(getLocation(Row - 1 - j, Row - 1 - i));
            }
        }
        this.resetRoundPath();

        for (i = 0; i < Row - 1; i++) {
            for (j = 0; j < Col - 1; j++) {
                callAroundPath(getLocation(Row - 1 - j, i));
                callAroundPath(getLocation(Row - 1 - i, j));
            }
        }
        this.resetRoundPath();

    }

    /**
     * Sets edge wall cells back to 100 after a sweep; it is called only on a random half of
     * turns.
     */
    private void resetWall() {
        for (int i = 0; i < Row; i++) {
            if (getLocation(0, i).getStatus() == 1) {
                getLocation(0, i).path = 100;
            }
            if (getLocation(Col - 1, i).getStatus() == 1) {
                getLocation(Col - 1, i).path = 100;
            }
            if (getLocation(i, 0).getStatus() == 1) {
                getLocation(i, 0).path = 100;
            }
            if (getLocation(i, Row - 1).getStatus() == 1) {
                getLocation(i, Row - 1).path = 100;
            }
        }
    }

    /**
     * Sets path to 0 on every non-wall border cell; walls on the border keep their score. Row and
     * Col are both 9, so the mixed use of Col - 1 and Row - 1 covers all four edges.
     */
    private void resetRoundPath() {
        for (int i = 0; i < Row; i++) {
            if (getLocation(0, i).getStatus() != 1) {
                getLocation(0, i).path = 0;
            }
            if (getLocation(Col - 1, i).getStatus() != 1) {
                getLocation(Col - 1, i).path = 0;
            }
            if (getLocation(i, 0).getStatus() != 1) {
                getLocation(i, 0).path = 0;
            }
            if (getLocation(i, Row - 1).getStatus() != 1) {
                getLocation(i, Row - 1).path = 0;
            }
        }
    }

    /**
     * Scores one cell from its neighbours' current values: walls get 100, border cells 0, and any
     * other cell (the crane's included) one more than its lowest neighbour. Because the search
     * starts at 100, a cell whose neighbours are all 100 gets 101. Example: neighbours 100, 3, 4,
     * 100, 5, 2 give 3. A null cell is ignored.
     */
    private void callAroundPath(Location location) {

        if (location != null) {
            if (location.getStatus() == 1)
                location.path = 100;
            else {
                int minNeighborPath = 100;
                Location neighbor;

                for (int i = 1; i <= 6; i++) {
                    neighbor = getNeighbor(location, i);
                    if (neighbor != null && neighbor.path < minNeighborPath)
                        minNeighborPath = neighbor.path;
                }

                if (isEscape(location))
                    location.path = 0;
                else
                    location.path = minNeighborPath + 1;
            }
        }

    }

    /**
     * Resets the scores before a recomputation: walls to 100 and every other cell, including the
     * crane's, to 0.
     */
    private void clearAllPath() {

        for (int i = 0; i < Row; i++) {
            for (int j = 0; j < Col; j++) {
                Location location = this.getLocation(i, j);
                if (location.getStatus() == 1)
                    location.path = 100;
                else
                    location.path = 0;
            }
        }

    }

    private void lose() {
        Toast.makeText(this.getContext(), "神经鹤跑掉了，这很正常，再来一次吧！",
                Toast.LENGTH_SHORT).show();
    }

    private void win() {
        Toast.makeText(
                this.getContext(),
                "你竟然逮住了这只神经鹤，这不科学，共用了" + this.step
                        + "步！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Eleven cell widths per screen width leave room for the 9 columns plus the 0.75-cell
        // margin and the half-cell shift of odd rows (10.25 widths in all).
        cellWidth = width / 11;
        paintGraph();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // cellWidth may still be 0 here, which draws nothing visible until surfaceChanged
        // repaints.
        paintGraph();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The row comes from the vertical position. The column subtracts the same
                // 0.75-cell margin as paintGraph and, for odd rows, the half-cell shift too.
                // Example with cellWidth 100: a tap at (330, 150) is row 1 (odd) and column
                // floor((330 - 50 - 75) / 100) = 2.
                int x = (int) event.getY() / cellWidth;
                int y = (x % 2 == 0) ? (int) Math.floor((event.getX() - cellWidth * 0.75)
                        / cellWidth) : (int) Math.floor((event.getX() - cellWidth / 2 - cellWidth * 0.75)
                        / cellWidth);
                // Any tap that maps off the board starts a new round; this includes a negative
                // column from the left margin.
                if (x + 1 > Col || y + 1 > Row || x < 0 || y < 0) {
                    this.initGame();
                } else {
                    // Tapping a wall or the crane changes nothing; the board is only redrawn.
                    if (getLocation(x, y).getStatus() == 0) {
                        getLocation(x, y).setStatus(1);

                        // Reset so this turn's callCost compares fresh scores rather than last
                        // turn's minimum.
                        minPath = 100;

                        move();
                    }
                }
                paintGraph();
                break;
            default:
                break;
        }

        // Returning true consumes the down event, which keeps the later ACTION_UP coming to this
        // view.
        return true;
    }
}
