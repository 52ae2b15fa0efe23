/*
 * Walks one search session as bob. The right title-bar button swaps the title for a search box and
 * a result list, and the first open fetches the board list into BoardListCache. Typing filters
 * boards by English name or Chinese title. The row's star subscribes and unsubscribes on the
 * server and in the cache. A row tap opens the board, and a second press closes the search. The
 * store field gives direct access to the server's bookmarks for the checks.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import forum.server.Store;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.datacache.BoardListCache;

/** The board search of 首页's and 全部版面's title bar. */
public class MainActivitySearchTest extends BoardScreens {

    private final Store store = server().store();

    @Test
    public void theSearchBoxFindsBoardsByNameOrTitleStarsAndOpensThem() {
        login("bob");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("userName", "bob")).setup().get();
        main.findViewById(R.id.btn_right_button).performClick();
        EditText box = main.findViewById(R.id.edt_search_input);
        ListView results = main.findViewById(R.id.lv_search_result);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_title_mainActivity).getVisibility());
        // a new install has no board list: opening the search fetches the seed's 13 boards of the 12 groups
        assertTrue(waitFor(() -> BoardListCache.getAllBoardList(main).size() == 13));

        // phys matches Physics despite the different case, and it is the only one of the 13 boards
        // that matches.
        box.setText("phys");
        assertTrue(waitFor(() -> results.getAdapter().getCount() == 1));
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Physics", text(row, R.id.tv_board_name_en));
        assertEquals("物理学", text(row, R.id.tv_board_name_cn));
        // ic_bookmark marks a board not yet subscribed; after the tap, the star of a freshly built
        // row is ic_bookmark_ready.
        assertEquals(R.drawable.ic_bookmark, star(row, R.id.iv_board_bookmark));
        row.findViewById(R.id.iv_board_bookmark).performClick();
        // Subscribing goes to the server, so the toast is waited for before bob's server bookmarks
        // are checked.
        assertTrue(waitFor(() -> "物理学: 订阅成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(store.bookmarks("bob").contains("Physics"));

        box.setText("物理");
        assertTrue(waitFor(() -> results.getAdapter().getCount() == 1));
        // A fresh row is built from the adapter, so its star shows the new state.
        View again = results.getAdapter().getView(0, null, results);
        assertEquals(R.drawable.ic_bookmark_ready, star(again, R.id.iv_board_bookmark));
        again.findViewById(R.id.iv_board_bookmark).performClick();
        assertTrue(waitFor(() -> "物理学: 取消订阅成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(store.bookmarks("bob").contains("Physics"));
        // Unsubscribing also removes the board from the local bookmark cache.
        assertFalse(cachedBookmarks(main).contains("Physics"));

        results.performItemClick(again, 0, 0);
        Intent board = next(main, BoardContentActivity.class);
        assertEquals("Physics", board.getStringExtra("boardName"));
        // The default passed is true, so the check fails unless the intent actually carries false.
        assertFalse(board.getBooleanExtra("isBookmarked", true));

        // The same button closes the search and brings the page content back.
        main.findViewById(R.id.btn_right_button).performClick();
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_main_content).getVisibility());
    }
}
