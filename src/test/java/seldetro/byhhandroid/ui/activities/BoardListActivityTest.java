/*
 * Tests of the board lists: the main screen's grid of groups, a group's boards with stars that
 * match the server's bookmarks, and toggling a star. Expected names and stars are built from the
 * server's Store, so the checks follow its data rather than fixed text.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import forum.server.Store;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.datacache.BoardListCache;
import zrc.widget.ZrcListView;

/** 全部版面's groups, a group's boards and their bookmark stars. */
public class BoardListActivityTest extends BoardScreens {

    private final Store store = server().store();

    @Test
    public void aGroupListsItsBoardsWithTheBookmarkedOnesStarred() {
        login("alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("userName", "alice")).setup().get();
        // Waits until the cached bookmarks equal the server's, so the stars drawn later reflect
        // them.
        assertTrue(waitFor(() -> cachedBookmarks(main).equals(store.bookmarks("alice"))));
        main.findViewById(R.id.btn_show_slideMenu).performClick();
        // Side menu entry 1 shows the grid of groups.
        shadowOf((ListView) main.findViewById(R.id.lv_menu)).performItemClick(1);
        waitFor(() -> true);
        GridView groups = main.findViewById(R.id.gv_all_group);
        assertEquals(12, groups.getAdapter().getCount());
        assertEquals("BBS系统", text(groups.getAdapter().getView(2, null, groups), R.id.tv_group_name));
        // Group index 2 is BBS系统; no view is passed, as only the position is used.
        groups.performItemClick(null, 2, 2);

        BoardListActivity group = startNext(main, BoardListActivity.class);
        assertEquals("BBS系统", text(group, R.id.tv_title_mainActivity));
        ZrcListView list = group.findViewById(R.id.lv_board_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is joined as "english chinese starred", so one assertEquals checks names,
            // order and stars together.
            shown.add(text(row, R.id.tv_board_name_en) + " " + text(row, R.id.tv_board_name_cn) + " "
                    + (star(row, R.id.iv_board_bookmark) == R.drawable.ic_bookmark_ready));
        }
        List<String> expected = new ArrayList<>();
        for (String name : Arrays.asList("Test", "BBSDev")) {
            // Built from the store in the order Test then BBSDev, which the screen must match.
            expected.add(name + " " + store.board(name).title + " " + store.bookmarks("alice").contains(name));
        }
        assertEquals(expected, shown);
        // The group's boards were cached under its name, one per shown row.
        assertEquals(expected.size(), BoardListCache.getBoardList(group, "BBS系统").size());

        list.performItemClick(null, 1, 1);
        Intent board = next(group, BoardContentActivity.class);
        assertEquals("BBSDev", board.getStringExtra("boardName"));
        // The isBookmarked extra follows the account's bookmark for the clicked board.
        assertEquals(store.bookmarks("alice").contains("BBSDev"), board.getBooleanExtra("isBookmarked", false));
    }

    @Test
    public void theStarBookmarksAndUnbookmarksTheBoard() {
        login("carol");
        BoardListActivity group = Robolectric.buildActivity(BoardListActivity.class,
                new Intent().putExtra("groupName", "学术科学")).setup().get();
        ZrcListView list = group.findViewById(R.id.lv_board_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        // One row view is built and kept; the asserts after each click read that same view, so the
        // click must update the row itself.
        View row = list.getAdapter().getView(position(list, "Physics"), null, list);
        assertEquals(R.drawable.ic_bookmark, star(row, R.id.iv_board_bookmark));

        row.findViewById(R.id.iv_board_bookmark).performClick();
        // The toast is prefixed with the board's Chinese name.
        assertTrue(waitFor(() -> "物理学: 订阅成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.drawable.ic_bookmark_ready, star(row, R.id.iv_board_bookmark));
        assertTrue(store.bookmarks("carol").contains("Physics"));
        assertTrue(cachedBookmarks(group).contains("Physics"));

        row.findViewById(R.id.iv_board_bookmark).performClick();
        assertTrue(waitFor(() -> "物理学: 取消订阅成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.drawable.ic_bookmark, star(row, R.id.iv_board_bookmark));
        assertFalse(store.bookmarks("carol").contains("Physics"));
        assertFalse(cachedBookmarks(group).contains("Physics"));
    }
}
