/*
 * Exercises the thread screen, ViewPostActivity, against the server's Store. It covers listing the
 * first post and numbered replies, the error for a missing thread, likes, quick replies with
 * emoticon and pictures, upload failures, a failed load, the prompt on back, republishing to
 * another board, and sharing. open and post build screens and seed threads. row() maps an adapter
 * position to the child view on screen, so a position must be scrolled into view before it is
 * read. Tests compare thread sizes before and after, because the store keeps posts across tests.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static seldetro.byhhandroid.Forum.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import forum.server.Store;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.datacache.BoardListCache;

public class ViewPostActivityTest extends AppTestCase {

    /**
     * Alice's thread, used by most tests; the listing test reads its first post's title and text.
     */
    private static final String THREAD = "M.1500000100.A";
    private final Store store = server().store();

    /** A thread may open with no main screen in the process (a notification after a restart). */
    @Before
    public void noMainActivity() {
        MainActivity.slidingMenu = null;
    }

    /** The shown row of the list position. */
    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.lv_view_post);
        // A ListView holds children only for visible rows, indexed from the first visible
        // position, so an off-screen position gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View button) {
        // The drawable's source resource id shows which heart icon a like button currently shows.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void threadShowsFirstPostAndNumberedRepliesScrolledToTheAskedFloor() {
        // Opening at a reply's file scrolls the list to that reply's floor; the adapter still
        // covers the whole thread.
        ViewPostActivity a = open("M.1500000200.A");
        ListView list = a.findViewById(R.id.lv_view_post);
        // Rows are the first post, a reply-count header, then one row per reply. A thread of 3
        // posts gives 4 rows, and the header says 2.
        assertEquals(store.thread(THREAD).size() + 1, list.getAdapter().getCount());
        // Position 2 is floor 1, the first reply, which is the one asked for.
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("bob", text(row(a, 2), R.id.tv_reply_author_name));
        assertEquals("1 楼", text(row(a, 2), R.id.tv_position));
        assertTrue(text(row(a, 2), R.id.tv_reply_detail).contains("回复内容 @carol"));
        assertEquals("2 楼", text(row(a, 3), R.id.tv_position));
        assertTrue(text(row(a, 3), R.id.tv_reply_summary).contains("【 在 bob 的大作中提到: 】"));

        list.setSelection(0);
        // setSelection lays the list out again lazily, so the test waits until the top row is
        // visible and more than one row exists.
        waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 1);
        assertEquals("测试标题", text(row(a, 0), R.id.tv_article_title));
        assertEquals("alice", text(row(a, 0), R.id.tv_author_name));
        assertFalse(text(row(a, 0), R.id.tv_post_time).isEmpty());
        assertEquals("来自 Android", text(row(a, 0), R.id.tv_client_type));
        assertTrue(text(row(a, 0), R.id.tv_article_detail).contains("正文第一行\n正文第二行"));
        assertEquals("共 " + (store.thread(THREAD).size() - 1) + " 篇", text(row(a, 1), R.id.tv_reply_num_interval));
        // The like count sits outside the list, so it is read from the window's decor view.
        assertEquals(String.valueOf(store.post(THREAD).likes.size()), text(a.getWindow().getDecorView(), R.id.like_number));

        row(a, 0).findViewById(R.id.iv_author_head).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("alice", profile.getStringExtra("userName"));
    }

    @Test
    public void unknownThreadShowsTheServersErrorAndCloses() {
        ViewPostActivity a = open("M.1.A");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("文章不存在", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(a::isFinishing));
    }

    @Test
    public void likeTurnsTheHeartRedAndASecondLikeGetsTheServersReason() {
        login("alice");
        // post returns the new file names: a fresh thread and one reply in it.
        String file = post("赞我" + System.nanoTime(), "正文", null);
        String reply = post("Re: 赞我", "正文", file);
        ViewPostActivity a = open(file);
        // A second screen loaded before the like still shows the thread as not liked, so its click
        // reaches the server and gets refused.
        ViewPostActivity stale = open(file);

        a.findViewById(R.id.btn_like).performClick();
        assertTrue(waitFor(() -> "已赞".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(R.drawable.ic_like_red, image(a.findViewById(R.id.btn_like)));
        assertEquals("1", ((TextView) a.findViewById(R.id.like_number)).getText().toString());
        assertTrue(store.post(file).likes.contains("alice"));

        // Row 2 is the first reply, the one just posted.
        View replyLike = row(a, 2).findViewById(R.id.btn_reply_like);
        replyLike.performClick();
        assertTrue(waitFor(() -> store.post(reply).likes.contains("alice") && image(replyLike) == R.drawable.ic_like_red));

        stale.findViewById(R.id.btn_like).performClick();
        assertTrue(waitFor(() -> "您已经赞过了".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The refused like leaves the count at 1.
        assertEquals(1, store.post(file).likes.size());
    }

    @Test
    public void quickReplySendsTextEmoticonAndPicturesAndReloads() throws Exception {
        login("alice");
        int before = store.thread(THREAD).size();
        ViewPostActivity a = open(THREAD);
        EditText input = a.findViewById(R.id.edt_input);
        input.setText("快速回复");

        String emotion = emoticon(a);
        pick(a, picture("reply1.png"));
        a.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> store.thread(THREAD).size() == before + 1));
        String body = store.thread(THREAD).get(before).body;
        // A quick reply quotes the thread's first post, whose author is alice.
        assertTrue(body, body.contains("快速回复") && body.contains(emotion) && body.contains("【 在 alice 的大作中提到: 】"));
        // Captures the upload path between the host and the next line break; the store must hold
        // non-empty bytes under it.
        Matcher url = Pattern.compile("\nhttp://bbs.whnet.edu.cn(/upload/Test/\\S+)\n").matcher(body);
        assertTrue(url.find() && store.file(url.group(1)).length > 0);
        assertTrue(waitFor(() -> "发送成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        ListView list = a.findViewById(R.id.lv_view_post);
        // One more reply means before + 2 rows (first post, header, then before replies), which
        // shows the list reloaded.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == before + 2));

        input.setText("第二条");
        // A second send from the same screen must carry its own new upload link.
        pick(a, picture("reply2.png"));
        a.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> store.thread(THREAD).size() == before + 2));
        body = store.thread(THREAD).get(before + 1).body;
        assertTrue(body, body.contains("第二条") && body.contains("\nhttp://bbs.whnet.edu.cn/upload/Test/"));
    }

    @Test
    public void failedUploadShowsTheErrorAndSendsNothing() throws Exception {
        login("alice");
        int before = store.thread(THREAD).size();
        ViewPostActivity a = open(THREAD);
        EditText input = a.findViewById(R.id.edt_input);
        input.setText("带图回复");
        pick(a, picture("empty.gif"));
        a.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发生错误")));
        // The sleep and extra wait give any late send time to reach the store, so the unchanged
        // count is not just a matter of timing.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(before, store.thread(THREAD).size());
        // The text stays in the input for another try.
        assertEquals("带图回复", input.getText().toString());
    }

    @Test
    public void aPictureThatCannotBeWrittenForUploadShowsTheError() throws Exception {
        login("alice");
        int before = store.thread(THREAD).size();
        ViewPostActivity a = open(THREAD);
        // A file stands where the app writes its pictures, so storage can't take them.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "byhh");
        folder.getParentFile().mkdirs();
        // createNewFile returns false if the name already exists, so the assertion guarantees a
        // plain file now holds the folder's name.
        assertTrue(folder.createNewFile());
        ((EditText) a.findViewById(R.id.edt_input)).setText("带图回复");
        pick(a, picture("unwritable.png"));
        a.findViewById(R.id.btn_send).performClick();
        // A failure to write the picture is reported in the same error toast, with the network
        // error text.
        assertTrue(waitFor(() -> "发生错误: 网络错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(before, store.thread(THREAD).size());
    }

    @Test
    public void likeAndSendAfterTheThreadFailedToLoadDoNothing() {
        BoardScreens.offline(() -> {
            ViewPostActivity a = Robolectric.buildActivity(ViewPostActivity.class,
                    new Intent().putExtra("boardName", "Test").putExtra("fileName", THREAD)).setup().get();
            // Loading fails inside BoardScreens.offline, and the screen shows the network toast.
            assertTrue(waitFor(() -> "网络异常".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
            ((EditText) a.findViewById(R.id.edt_input)).setText("未加载时回复");
            a.findViewById(R.id.btn_like).performClick();
            a.findViewById(R.id.btn_send).performClick();
            // The text stays in the input, so the send did nothing.
            assertEquals("未加载时回复", ((EditText) a.findViewById(R.id.edt_input)).getText().toString());
        });
    }

    @Test
    public void backWithADraftAsksAndStays() {
        ViewPostActivity a = open(THREAD);
        ((EditText) a.findViewById(R.id.edt_input)).setText("草稿");
        // A full press, down then up, is what back takes here.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否取消发布？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative answer keeps the screen and its draft.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void republishWithASuggestedBoardPutsTheThreadThere() {
        login("alice");
        // Opening this group's board list fills BoardListCache, which supplies the republish
        // dialog's suggestions.
        Robolectric.buildActivity(BoardListActivity.class, new Intent().putExtra("groupName", "BBS系统")).setup();
        assertTrue(waitFor(() -> !BoardListCache.getBoardList(RuntimeEnvironment.getApplication(), "BBS系统").isEmpty()));
        int before = store.posts("BBSDev").size();
        ViewPostActivity a = open(THREAD);

        a.findViewById(R.id.btn_republish).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView board = find(dialog.getWindow().getDecorView(), AutoCompleteTextView.class);
        board.setText("dev");
        // Typing "dev" leaves exactly one suggestion.
        assertTrue(waitFor(() -> board.getAdapter().getCount() == 1));
        // The popup must be showing before setListSelection and performCompletion can pick from
        // it.
        board.showDropDown();
        waitFor(() -> true);
        board.setListSelection(0);
        board.performCompletion();
        assertEquals("BBSDev", board.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> "已转至 BBSDev 版".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        List<Store.Post> posts = store.posts("BBSDev");
        assertEquals(before + 1, posts.size());
        // The copy is appended to BBSDev under the original title with a reprint prefix.
        assertEquals("[转载] 测试标题", posts.get(before).title);
    }

    @Test
    public void shareOffersTheThreadsLink() {
        ViewPostActivity a = open(THREAD);
        a.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text ends with the thread's address built from the board and file name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://bbs.whnet.edu.cn/cgi-bin/bbsnewtcon?board=Test&file=" + THREAD));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that returns the first view of the given type, or null if the tree
        // has none; the Class object makes the generic cast checked.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
