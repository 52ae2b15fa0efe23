/*
 * Plays the crane-catching board game through touch events. The game view gets a surface holder
 * whose canvas can be drawn on, sized to 11 by 11 cells of 100 pixels. The board's private matrix
 * and crane cell are read and rewritten by reflection, with status 0 for an empty cell, 1 for a
 * wall and 9 for the crane. Tests check that each tap walls a cell and moves the crane to a
 * neighbour, that a fully walled crane is a win, and that a crane leaving from the edge is a loss.
 */
package seldetro.byhhandroid.game.ShenJingHe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.ui.activities.MainActivity;

/**
 * Installs the drawable-surface shadow for every SurfaceView in these tests.
 */
@Config(shadows = GameTest.ShadowDrawableSurfaceView.class)
public class GameTest extends AppTestCase {

    /** A surface that can be drawn on, as the device gives one once it is created. */
    @Implements(SurfaceView.class)
    public static class ShadowDrawableSurfaceView extends ShadowSurfaceView {
        /**
         * Each lockCanvas returns a new unbacked Canvas, so the game can draw without a real
         * surface.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas();
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private static final int CELL = 100;

    /**
     * The Game is the first child of the first child of the content frame. Sending surfaceChanged
     * at 1100 by 1100 sizes the board before any tap.
     */
    private static Game show(Start start) {
        Game game = (Game) ((ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((ShadowDrawableSurfaceView) Shadow.extract(game)).holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 11 * CELL, 11 * CELL);
        return game;
    }

    private static Location[][] board(Game game) throws Exception {
        Field matrix = Game.class.getDeclaredField("matrix");
        matrix.setAccessible(true);
        return (Location[][]) matrix.get(game);
    }

    /** Empties the board, puts the crane on (row, column) and walls the given row, column pairs. */
    private static Game setBoard(Game game, int craneRow, int craneColumn, int... walls) throws Exception {
        Location[][] cells = board(game);
        for (Location[] row : cells) {
            for (Location cell : row) {
                cell.setStatus(0);
            }
        }
        for (int i = 0; i < walls.length; i += 2) {
            cells[walls[i]][walls[i + 1]].setStatus(1);
        }
        cells[craneRow][craneColumn].setStatus(9);
        // The game keeps the crane's cell in the private field cat as well as in the matrix; both
        // are set here so they agree.
        Field cat = Game.class.getDeclaredField("cat");
        cat.setAccessible(true);
        cat.set(game, cells[craneRow][craneColumn]);
        return game;
    }

    /** Taps the middle of a cell; odd rows sit half a cell to the right. */
    private static void tap(Game game, int row, int column) {
        // For example, row 0, column 0 gives x = 0 + 75 + 0 + 50 = 125 and y = 50; row 3, column 4
        // gives x = 400 + 75 + 50 + 50 = 575 and y = 350.
        float x = column * CELL + CELL * 0.75f + (row % 2 == 1 ? CELL / 2f : 0) + CELL / 2f;
        // Only an ACTION_UP event is dispatched, at time 0.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, row * CELL + CELL / 2f, 0));
    }

    private static String crane(Game game) throws Exception {
        Location[][] cells = board(game);
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j].getStatus() == 9) {
                    return i + "," + j;
                }
            }
        }
        // Null when no cell holds the crane.
        return null;
    }

    @Test
    public void gameOpensFromTheMenuAndTheCraneMovesAfterEachWall() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("userName", "alice")).setup().get();
        main.findViewById(R.id.btn_show_slideMenu).performClick();
        // Menu item 6 opens the game list, whose item 0 starts the Start activity.
        shadowOf((ListView) main.findViewById(R.id.lv_menu)).performItemClick(6);
        waitFor(() -> true);
        shadowOf((GridView) main.findViewById(R.id.gv_game_home)).performItemClick(0);
        Game game = show(startNext(main, Start.class));

        assertEquals("4,4", crane(game));
        long walls = Arrays.stream(board(game)).flatMap(Arrays::stream).filter(l -> l.getStatus() == 1).count();
        // A new game places between 5 and 19 walls, inclusive.
        assertTrue(walls >= 5 && walls <= 19);

        setBoard(game, 4, 4);
        tap(game, 0, 0);
        assertEquals(1, board(game)[0][0].getStatus());
        // Row 4 is even, so its neighbours are 3,3 and 3,4 above, 5,3 and 5,4 below, and 4,3 and
        // 4,5 beside it, because odd rows sit half a cell to the right.
        assertTrue(crane(game), Arrays.asList("3,3", "3,4", "4,5", "5,4", "5,3", "4,3").contains(crane(game)));
    }

    @Test
    public void trappedCraneIsAWinAndACraneOnTheEdgeALoss() throws Exception {
        // The crane at 4,4 has five of its six neighbours walled, leaving only 4,3 open.
        Game game = setBoard(show(Robolectric.buildActivity(Start.class).setup().get()),
                4, 4, 3, 3, 3, 4, 4, 5, 5, 4, 5, 3);
        tap(game, 4, 3);
        // Walling 4,3 traps the crane before it moves, so the step count is 0.
        assertEquals("你竟然逮住了这只神经鹤，这不科学，共用了0步！", ShadowToast.getTextOfLatestToast());

        setBoard(game, 4, 1);
        // Tapping the far corner leaves the crane at 4,1 free to step to column 0.
        tap(game, 8, 8);
        assertTrue(crane(game).endsWith(",0"));
        // One more wall lets the crane, now on the edge, leave the board.
        tap(game, 8, 7);
        assertEquals("神经鹤跑掉了，这很正常，再来一次吧！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void craneDoesNotStepOntoWallsAtTheEdge() throws Exception {
        // The crane at 4,1 has its edge-column neighbours 3,0, 4,0 and 5,0 walled.
        Game game = setBoard(show(Robolectric.buildActivity(Start.class).setup().get()),
                4, 1, 3, 0, 4, 0, 5, 0);
        tap(game, 8, 8);
        Location[][] cells = board(game);
        // With statuses 0, 1 and 9, the product is 1 only when all three cells are still walls, so
        // the crane stepped onto none of them.
        assertEquals(1, cells[3][0].getStatus() * cells[4][0].getStatus() * cells[5][0].getStatus());
        assertEquals(0, cells[4][1].getStatus());
        // The crane has left 4,1, and no toast means the game is neither won nor lost.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
