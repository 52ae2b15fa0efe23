/*
 * Robolectric tests that drive MainActivity's four home pages against the test forum server and
 * check each list against the server's Store. Each test builds a fresh MainActivity through main,
 * which logs in first when a user is given, and then finds one page's ZrcListView. top10 takes the
 * pager child at the left edge. homeList searches the whole view tree with find until a list's
 * first item has the wanted type. Rows are rendered with the adapter's getView and clicked, and
 * the started Intents are compared with the Store. Other tests run offline, block the disk cache
 * folder, or count LocalBroadcastManager receivers through reflection.
 */
package seldetro.byhhandroid.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import forum.server.Store;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.Item;
import seldetro.byhhandroid.beans.TopBoardEntity;
import seldetro.byhhandroid.datacache.CacheDataAcquirerImpl;
import seldetro.byhhandroid.ui.activities.BoardContentActivity;
import seldetro.byhhandroid.ui.activities.BoardScreens;
import seldetro.byhhandroid.ui.activities.MainActivity;
import seldetro.byhhandroid.ui.activities.UserInfoActivity;
import seldetro.byhhandroid.ui.activities.ViewPostActivity;
import zrc.widget.ZrcListView;

/** The four pages of 首页: top 10, recommendations, popular boards, bookmarked boards. */
public class BookmarkFragmentTest extends BoardScreens {

    /**
     * The address of the top-10 feed; hashKeyForDisk turns it into the name of the cached file
     * checked on disk.
     */
    private static final String TOP10 = "http://bbs.whnet.edu.cn/xml/posttop10.xml";
    /**
     * Taken from server() when the test object is built; assertions derive their expected values
     * from it rather than from fixed numbers.
     */
    private final Store store = server().store();

    @Test
    public void top10ShowsTheHotThreadsAndOpensThreadAuthorAndBoard() {
        MainActivity main = main(null);
        ZrcListView list = top10(main);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        // A post opens a thread when its file equals its thread, so this counts threads; the page
        // caps them at 10, so 14 threads give 10 rows and 3 threads give 3.
        long threads = store.posts(null).stream().filter(p -> p.file.equals(p.thread)).count();
        assertEquals(Math.min(10, threads), list.getAdapter().getCount());
        int at = position(list, "测试标题");
        View row = list.getAdapter().getView(at, null, list);
        assertEquals("alice", text(row, R.id.tv_author));
        // The count leaves out the opening post: a thread of 4 posts shows "3".
        assertEquals("" + (store.thread("M.1500000100.A").size() - 1), text(row, R.id.tv_reply_count));
        assertTrue(text(row, R.id.tv_summary).startsWith("正文第一行\n正文第二行"));
        assertEquals("@Test", text(row, R.id.tv_board_name));

        // A pull to refresh reloads the list, and success is read from what the list itself shows.
        list.refresh();
        assertTrue(waitFor(() -> shown(list).contains("刷新成功")));

        // The row's board label reads "@Test", but the Intent carries the bare name "Test".
        list.performItemClick(row, at, 0);
        Intent post = next(main, ViewPostActivity.class);
        assertEquals("M.1500000100.A", post.getStringExtra("fileName"));
        assertEquals("Test", post.getStringExtra("boardName"));
        // The avatar and the board label of the same row each start their own activity, the
        // profile and the board.
        row.findViewById(R.id.iv_user_head).performClick();
        assertEquals("alice", next(main, UserInfoActivity.class).getStringExtra("userName"));
        row.findViewById(R.id.tv_board_name).performClick();
        assertEquals("Test", next(main, BoardContentActivity.class).getStringExtra("boardName"));
    }

    @Test
    public void top10IsShownFromDiskOnTheNextStartWithoutTheServer() {
        MainActivity first = main(null);
        assertTrue(waitFor(() -> top10(first).getAdapter().getCount() > 0));
        // The cached file sits under the external cache's content folder as the hashed key plus
        // ".0"; it is awaited because it appears only after the list has filled.
        File disk = new File(first.getExternalCacheDir(), "content/" + new CacheDataAcquirerImpl().hashKeyForDisk(TOP10) + ".0");
        assertTrue(waitFor(disk::exists));
        // With the server unreachable, a second MainActivity can fill its list only from that
        // file, and the known title must be among the rows.
        offline(() -> {
            ZrcListView list = top10(main(null));
            assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
            position(list, "测试标题");
        });
    }

    @Test
    public void top10IsShownWithoutCrashingWhenItsDiskCacheCannotOpen() throws Exception {
        // A file stands where the cache folder goes, so the disk cache can't open.
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "content").createNewFile());
        // Any uncaught exception on any thread is collected instead of ending the run; the
        // previous handler goes back in finally so later tests keep normal crash handling.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ZrcListView list = top10(main(null));
            assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
            // The pause gives failures that happen after the list fills time to reach the handler
            // before crashes is checked; its contents become the assertion message.
            Thread.sleep(300);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void aFailedTop10PullShowsNetworkRequestFailed() {
        // Offline, a refresh must show the failure text and leave the list with no rows.
        offline(() -> {
            ZrcListView list = top10(main(null));
            list.refresh();
            assertTrue(waitFor(() -> shown(list).contains("网络请求失败")));
            assertEquals(0, list.getAdapter().getCount());
        });
    }

    @Test
    public void recommendationsShowLikedThreadsAndOpenThem() {
        MainActivity main = main(null);
        // homeList waits for the list whose rows are Items, so it finds the recommendation page
        // rather than top 10.
        main.findViewById(R.id.tv_recommendation).performClick();
        ZrcListView list = homeList(main, Item.class);
        // Only threads with at least one like count, capped at 10 as on the top-10 page.
        long liked = store.posts(null).stream().filter(p -> p.file.equals(p.thread) && !p.likes.isEmpty()).count();
        assertEquals(Math.min(10, liked), list.getAdapter().getCount());
        int at = position(list, "测试标题");
        View row = list.getAdapter().getView(at, null, list);
        assertEquals("alice", text(row, R.id.tv_author));
        assertEquals("@Test", text(row, R.id.tv_board_name));
        list.performItemClick(row, at, 0);
        Intent post = next(main, ViewPostActivity.class);
        assertEquals("M.1500000100.A", post.getStringExtra("fileName"));
        assertEquals("Test", post.getStringExtra("boardName"));
    }

    @Test
    public void popularBoardsShowTitlesAndViewersAndOpenTheBoard() {
        // Logged in as alice so her bookmarks load and the board Intent can say whether she
        // bookmarked the board.
        MainActivity main = main("alice");
        main.findViewById(R.id.tv_popularbookmark).performClick();
        ZrcListView list = homeList(main, TopBoardEntity.class);
        // Waiting for the bookmark list means isBookmarked is checked only after her bookmarks
        // exist on the screen.
        homeList(main, List.class); // alice's bookmarks have arrived
        assertEquals(10, list.getAdapter().getCount());
        int at = position(list, "测试版");
        View row = list.getAdapter().getView(at, null, list);
        assertEquals("Test", text(row, R.id.tv_top_board_name_en));
        // For example "当前在线 : 12人", with any number of digits.
        assertTrue(text(row, R.id.tv_online_number).matches("当前在线 : \\d+人"));
        list.performItemClick(row, at, 0);
        Intent board = next(main, BoardContentActivity.class);
        assertEquals("Test", board.getStringExtra("boardName"));
        // Compared with the Store rather than with true, so the check holds whether or not alice
        // bookmarked Test.
        assertEquals(store.bookmarks("alice").contains("Test"), board.getBooleanExtra("isBookmarked", false));
    }

    @Test
    public void bookmarkedBoardsShowInAGridAndAreCached() {
        MainActivity main = main("alice");
        main.findViewById(R.id.tv_subscription).performClick();
        // The bookmark page is one row whose item is a List; rendering row 0 yields the GridView
        // holding the boards.
        ZrcListView list = homeList(main, List.class);
        GridView grid = list.getAdapter().getView(0, null, list).findViewById(R.id.gv_subscription);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            shown.add(text(cell, R.id.tv_grid_name_en) + " " + text(cell, R.id.tv_grid_name_cn));
        }
        List<String> expected = new ArrayList<>();
        // The expected cells follow the Store's bookmark order, each English name, a space, then
        // the board's title.
        for (String name : store.bookmarks("alice")) expected.add(name + " " + store.board(name).title);
        assertEquals(expected, shown);
        // The same names, in the same order, must be what the app saved locally.
        assertEquals(store.bookmarks("alice"), cachedBookmarks(main));
        // Clicking grid position 0 with no view opens the first bookmark, flagged as bookmarked.
        grid.performItemClick(null, 0, 0);
        Intent board = next(main, BoardContentActivity.class);
        assertEquals(store.bookmarks("alice").get(0), board.getStringExtra("boardName"));
        assertTrue(board.getBooleanExtra("isBookmarked", false));
    }

    @Test
    public void aPulledListLetsGoOfItsFailureReceiverWhenTheScreenCloses() throws Exception {
        // The controller is kept so the screen can later be taken through pause, stop and destroy.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        ZrcListView list = top10(screen.get());
        // A refresh registers one more receiver, and destroying the screen must bring the count
        // back to this value.
        int before = receivers();
        list.refresh();
        assertTrue(waitFor(() -> shown(list).contains("刷新成功")));
        assertEquals(before + 1, receivers());
        screen.pause().stop().destroy();
        assertEquals(before, receivers());
    }

    /** The main screen, after logging in through the app when a user is given. */
    private static MainActivity main(String user) {
        // userName is null in the Intent when nobody logs in.
        if (user != null) login(user);
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("userName", user)).setup().get();
    }

    /** Page 0, the one shown at the left edge of the pager. */
    private static ZrcListView top10(MainActivity main) {
        // The condition is already true; the call is used only for its wait, so pending work runs
        // before the pager is read.
        waitFor(() -> true);
        ViewGroup pager = main.findViewById(R.id.vp_board_content);
        // The pager can hold several pages as children, and the one whose left is 0 is taken; with
        // none the test fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) return pager.getChildAt(i).findViewById(R.id.lv_posts);
        }
        throw new AssertionError("no page at the left edge");
    }

    /** The home page list whose rows are of the given type, once they arrived. */
    private static ZrcListView homeList(MainActivity main, Class<?> rowType) {
        ZrcListView[] found = {null};
        // The array lets the lambda store what it found; the search repeats until a list matches,
        // and the assertion fails if none ever does.
        assertTrue(waitFor(() -> (found[0] = find(main.getWindow().getDecorView(), rowType)) != null));
        return found[0];
    }

    /**
     * Depth-first search in child order. A ZrcListView matches only if it has an adapter with at
     * least one item and item 0 is a rowType, so an empty list is passed over and the caller keeps
     * waiting. Returns null when nothing in the tree matches.
     */
    private static ZrcListView find(View v, Class<?> rowType) {
        if (v instanceof ZrcListView && ((ZrcListView) v).getAdapter() != null && ((ZrcListView) v).getAdapter().getCount() > 0
                && rowType.isInstance(((ZrcListView) v).getAdapter().getItem(0))) {
            return (ZrcListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ZrcListView found = find(((ViewGroup) v).getChildAt(i), rowType);
            if (found != null) return found;
        }
        return null;
    }

    /** The receivers registered with the app's local broadcasts. */
    private static int receivers() throws Exception {
        // Reads LocalBroadcastManager's private mReceivers map by reflection; its size is the
        // number of registered receivers, and the lookup fails if the field is renamed.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        return ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).size();
    }
}
