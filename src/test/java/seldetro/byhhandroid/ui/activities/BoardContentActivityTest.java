/*
 * Tests of a board's screen against the local forum server, whose Store is read directly to build
 * expected values. Threads are added by logging in as bob over HTTP and posting with the returned
 * session; the board is then opened and its rows compared with the store, with row 0 always the
 * pinned header. Other tests cover the pinned-post screen, bookmarking from the board menu, board
 * details, and error text in the refresh header or a toast.
 */
package seldetro.byhhandroid.ui.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import forum.server.Store;
import seldetro.byhhandroid.R;
import zrc.widget.ZrcListView;

/** A board's screen: its threads page by page, pinned posts, bookmarking, details, errors. */
public class BoardContentActivityTest extends BoardScreens {

    private final Store store = server().store();

    @Test
    public void threadsComeTwentyAtATimeUntilTheLastPage() throws IOException {
        // Tops Game up to 25 threads so there is more than one page of 20; a board with 3 threads
        // gets 22 posts, one with 25 or more gets none.
        List<Store.Post> threads = threads("Game");
        for (int i = threads.size(); i < 25; i++) {
            post("Game", "第" + i + "帖");
        }
        // Read again so the expected list includes the new posts.
        threads = threads("Game");
        BoardContentActivity board = open("Game");
        ZrcListView list = board.findViewById(R.id.lv_board_content);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 1));
        // row 0 is the pinned header, then the 20 newest threads
        assertEquals(21, list.getAdapter().getCount());
        // Scrolling to the last row loads the next page; each round waits for the count to grow,
        // so a stalled load fails rather than looping. With 25 threads: 21 rows, then 26.
        while (list.getAdapter().getCount() - 1 < threads.size()) {
            int shown = list.getAdapter().getCount();
            list.setSelection(shown - 1);
            assertTrue(waitFor(() -> list.getAdapter().getCount() > shown));
        }
        for (int i = 0; i < threads.size(); i++) {
            // Offset by one because row 0 is the pinned header.
            assertEquals(threads.get(i).title, text(row(list, i + 1), R.id.tv_mail_title));
        }
        // Scrolling past the last page only shows the toast; the count stays threads plus header.
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(waitFor(() -> "已经加载完啦~".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(threads.size() + 1, list.getAdapter().getCount());

        // Opening a thread dims its title from alpha 1 to 0.54.
        assertEquals(1f, row(list, 1).findViewById(R.id.tv_mail_title).getAlpha(), 0);
        // Position 1 is the first thread row, the newest thread, threads.get(0).
        list.performItemClick(row(list, 1), 1, 1);
        Intent post = next(board, ViewPostActivity.class);
        assertEquals(threads.get(0).file, post.getStringExtra("fileName"));
        assertEquals("Game", post.getStringExtra("boardName"));
        assertEquals(0.54f, row(list, 1).findViewById(R.id.tv_mail_title).getAlpha(), 0.001);

        board.findViewById(R.id.btn_write_article).performClick();
        ShadowActivity.IntentForResult write = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(PostArticleActivity.class.getName(), write.intent.getComponent().getClassName());
        assertEquals("发表文章", write.intent.getStringExtra("postType"));
        assertEquals("Game", write.intent.getStringExtra("boardName"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBoardGoneBeforeTheNextPageShowsTheServersError() throws Exception {
        // Same top-up as above, so a second page exists to request.
        for (int i = threads("Game").size(); i < 25; i++) {
            post("Game", "第" + i + "帖");
        }
        ZrcListView list = open("Game").findViewById(R.id.lv_board_content);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 1));
        // the board is removed on the server while its first page is shown
        Field field = Store.class.getDeclaredField("boards");
        field.setAccessible(true);
        Map<String, Store.Board> boards = (Map<String, Store.Board>) field.get(store);
        Store.Board game;
        synchronized (store) {
            game = boards.remove("Game");
        }
        try {
            // The next-page request now names a missing board, and the server's error text must
            // appear as a toast.
            list.setSelection(list.getAdapter().getCount() - 1);
            assertTrue(waitFor(() -> "版面不存在".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            synchronized (store) {
                boards.put("Game", game);
            }
        }
    }

    @Test
    public void morePinnedOpensAllPinnedPostsOfTheBoard() {
        BoardContentActivity board = open("Campus");
        ZrcListView list = board.findViewById(R.id.lv_board_content);
        assertTrue(waitFor(() -> shown(list).contains("刷新成功")));
        // the pinned header comes on top of the threads, also when there are none
        assertEquals(threads("Campus").size() + 1, list.getAdapter().getCount());
        ListView header = row(list, 0).findViewById(R.id.lv_top_article);
        // The header holds two entries: the first pinned post and a row carrying the "more"
        // button.
        assertEquals(2, header.getAdapter().getCount());
        assertEquals("校园版版规", text(header.getAdapter().getView(0, null, header), R.id.tv_mail_title));
        Button more = header.getAdapter().getView(1, null, header).findViewById(R.id.btn_show_top_article);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("查看更多置顶", more.getText().toString());
        more.performClick();

        // the pinned posts travel as a Serializable extra, as between processes
        Parcel parcel = Parcel.obtain();
        next(board, TopArticlesActivity.class).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TopArticlesActivity pinned = Robolectric.buildActivity(TopArticlesActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        ZrcListView all = pinned.findViewById(R.id.lv_top_articles);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < all.getAdapter().getCount(); i++) titles.add(text(row(all, i), R.id.tv_mail_title));
        // The pinned screen lists all three pinned posts, though the header showed only one.
        assertEquals(Arrays.asList("校园版版规", "新生入学指南", "失物招领说明"), titles);
        all.performItemClick(row(all, 0), 0, 0);
        Intent post = next(pinned, ViewPostActivity.class);
        assertEquals("M.1499000000.A", post.getStringExtra("fileName"));
        assertEquals("Campus", post.getStringExtra("boardName"));
    }

    @Test
    public void theBoardMenuBookmarksAndUnbookmarksTheBoard() {
        login("carol");
        BoardContentActivity board = open("Poetry");
        board.findViewById(R.id.btn_small_menu).performClick();
        assertEquals(View.VISIBLE, board.findViewById(R.id.ll_board_small_menu).getVisibility());
        assertEquals("订阅该版", text(board, R.id.tv_board_menu_bookmark));

        board.findViewById(R.id.rl_board_menu_bookmark).performClick();
        assertTrue(waitFor(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("取消订阅", text(board, R.id.tv_board_menu_bookmark));
        assertTrue(store.bookmarks("carol").contains("Poetry"));
        // Bookmarking updates both the server's list and the app's cached bookmarks.
        assertTrue(cachedBookmarks(board).contains("Poetry"));

        board.findViewById(R.id.rl_board_menu_bookmark).performClick();
        assertTrue(waitFor(() -> "取消订阅成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("订阅该版", text(board, R.id.tv_board_menu_bookmark));
        assertFalse(store.bookmarks("carol").contains("Poetry"));
        assertFalse(cachedBookmarks(board).contains("Poetry"));
    }

    @Test
    public void boardDetailsShowNamesLimitsFundAndMastersWhoOpenTheirProfiles() {
        BoardContentActivity board = open("BBSDev");
        board.findViewById(R.id.btn_small_menu).performClick();
        board.findViewById(R.id.rl_board_menu_info).performClick();
        BoardDetailsActivity details = startNext(board, BoardDetailsActivity.class);
        assertTrue(waitFor(() -> "BBSDev".equals(text(details, R.id.tv_board_en_name))));
        assertEquals("BBSDev版", text(details, R.id.tv_board_name));
        // Chinese name, type, district, post limit, upload limit and fund, in that order.
        assertEquals(Arrays.asList("客户端开发", "连网讨论区", "BBS系统", "无", "1024KB", "1000"), Arrays.asList(
                text(details, R.id.tv_board_ch_name), text(details, R.id.tv_board_type), text(details, R.id.tv_board_district),
                text(details, R.id.tv_board_post_limit), text(details, R.id.tv_board_upload_limit),
                text(details, R.id.tv_board_foundation)));
        assertEquals("sysop", text(details, R.id.tv_name_1));
        assertEquals("alice", text(details, R.id.tv_name_2));
        // Two masters fill slots 1 and 2; slot 3 is hidden.
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_board_master_2).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.rl_board_master_3).getVisibility());
        // Tapping a master's avatar opens that user's profile.
        details.findViewById(R.id.iv_header_2).performClick();
        assertEquals("alice", next(details, UserInfoActivity.class).getStringExtra("userName"));
    }

    @Test
    public void boardDetailsOfABoardWithFourMastersShowTheFirstThree() {
        // Hometown has four masters; the slots show only the first three, in order.
        BoardDetailsActivity details = Robolectric.buildActivity(BoardDetailsActivity.class,
                new Intent().putExtra("boardName", "Hometown")).setup().get();
        assertTrue(waitFor(() -> "Hometown".equals(text(details, R.id.tv_board_en_name))));
        assertEquals(Arrays.asList("sysop", "alice", "bob"), Arrays.asList(
                text(details, R.id.tv_name_1), text(details, R.id.tv_name_2), text(details, R.id.tv_name_3)));
    }

    @Test
    public void anUnknownBoardOrAnUnreachableServerShowInTheRefreshHeader() {
        ZrcListView unknown = open("NoSuchBoard").findViewById(R.id.lv_board_content);
        assertTrue(waitFor(() -> shown(unknown).contains("版面不存在")));
        // For an unknown board only the header row remains and the error shows in the refresh
        // header.
        assertEquals(1, unknown.getAdapter().getCount());
        offline(() -> {
            ZrcListView list = open("Test").findViewById(R.id.lv_board_content);
            assertTrue(waitFor(() -> shown(list).contains("网络错误")));
        });
    }

    /**
     * Every board is opened with isBookmarked false.
     */
    private static BoardContentActivity open(String board) {
        return Robolectric.buildActivity(BoardContentActivity.class,
                new Intent().putExtra("boardName", board).putExtra("isBookmarked", false)).setup().get();
    }

    private static View row(ListView list, int position) {
        // getView with no recycled view builds a fresh row, so positions not on screen can be read
        // too.
        return list.getAdapter().getView(position, null, list);
    }

    /** The board's threads that are not pinned, newest first, as the stand-in lists them. */
    private List<Store.Post> threads(String board) {
        // Keeps thread starters (file equal to thread) that are not pinned, then reverses them so
        // the newest comes first, the order the screen lists.
        List<Store.Post> threads = new ArrayList<>();
        for (Store.Post p : store.posts(board)) {
            if (p.file.equals(p.thread) && !p.top) threads.add(p);
        }
        Collections.reverse(threads);
        return threads;
    }

    /** Posts a new thread as bob, straight to the stand-in. */
    private static void post(String board, String title) throws IOException {
        // The (?s) flag lets .* cross lines; a reply holding <utmpnum>12 and <utmpkey>345 becomes
        // "utmpnum=12; utmpuserid=bob; utmpkey=345".
        String session = http("/cgi-bin/bbslogin", "id=bob&pw=bob-pw", null)
                .replaceAll("(?s).*<utmpnum>(\\d+).*<utmpkey>(\\d+).*", "utmpnum=$1; utmpuserid=bob; utmpkey=$2");
        http("/cgi-bin/bbssnd", "board=" + board + "&title=" + title + "&text=x", session);
    }

    private static String http(String path, String form, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://bbs.whnet.edu.cn" + path).openConnection();
        // setDoOutput turns the request into a POST; the form is sent as UTF-8 and the reply
        // decoded as GB2312.
        c.setDoOutput(true);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write(form.getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), Charset.forName("GB2312"));
    }
}
