/*
 * Drives the article editor under Robolectric against the forum server's Store, then checks what
 * each send leaves in the store and on screen. Each test logs in as alice and builds a
 * PostArticleActivity. The intent is either the one the board screen starts or a hand-built one
 * with postType and boardName. The test fills the form with type() and the emoticon, pick and
 * picture helpers, clicks send, then waits until the editor finishes or a toast appears. Results
 * are read back through last(), so these checks rely on a new post landing at the end of the Test
 * board's list.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static seldetro.byhhandroid.Forum.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import forum.server.Store;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;

public class PostNewArticleTest extends AppTestCase {

    /**
     * Tests share this store with earlier tests, so they compare sizes before and after a send and
     * use nanoTime titles rather than absolute counts or fixed titles.
     */
    private final Store store = server().store();

    /** The editor may open with no main screen in the process. */
    @Before
    public void noMainActivity() {
        // Runs before every test, so each editor starts with MainActivity's static menu unset
        // whatever an earlier test left there.
        MainActivity.slidingMenu = null;
    }

    private static PostArticleActivity editor(Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist and findViewById works as soon as this returns.
        return Robolectric.buildActivity(PostArticleActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static boolean shows(View v, String text) {
        // Depth-first search for a TextView whose text equals the given string exactly; EditText
        // and Button match too, since they extend TextView.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        // The instanceof check in the loop condition ends the loop at once for a leaf view, and an
        // empty group also falls through to false.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private Store.Post last() {
        // The Test board must hold at least one post, or get(-1) throws; call this only after a
        // send has succeeded.
        List<Store.Post> posts = store.posts("Test");
        return posts.get(posts.size() - 1);
    }

    @Test
    public void newPostWithEmoticonAndPicturesShowsInTheBoard() throws Exception {
        login("alice");
        BoardContentActivity board = Robolectric.buildActivity(BoardContentActivity.class,
                new Intent().putExtra("boardName", "Test")).setup().get();
        View list = board.findViewById(R.id.lv_board_content);
        // The board must list at least one row before the write button is used, so the test waits
        // for a title view inside the list.
        assertTrue(waitFor(() -> list.findViewById(R.id.tv_mail_title) != null));
        board.findViewById(R.id.btn_write_article).performClick();
        // The board starts the editor for a result; keeping this exact intent lets receiveResult
        // route RESULT_OK back to the board at the end.
        Intent write = shadowOf(board).getNextStartedActivityForResult().intent;
        PostArticleActivity a = editor(write);
        assertEquals("发表文章", ((TextView) a.findViewById(R.id.tv_activity_title)).getText().toString());
        // On this board a new article keeps the anonymity checkbox out of sight, either invisible
        // or gone.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.checkbox_anonymity).getVisibility());

        String title = "新帖" + System.nanoTime();
        type(a, R.id.edt_article_title, title);
        type(a, R.id.edt_article_detail, "大家看图");
        String emotion = emoticon(a);
        pick(a, picture("post1.png"), picture("post2.png"));
        a.findViewById(R.id.checkbox_unReply).performClick();
        a.findViewById(R.id.btn_send).performClick();

        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        Store.Post post = last();
        assertEquals(title, post.title);
        assertTrue(post.body, post.body.contains("大家看图") && post.body.contains(emotion));
        // Splitting on the upload prefix yields one more piece than it has occurrences, so 3
        // pieces means both picked pictures were linked into the body.
        assertEquals(3, post.body.split("http://bbs.whnet.edu.cn/upload/Test/").length);

        // Returning RESULT_OK to the board should make it reload, and the unique title then
        // appears somewhere in its list.
        shadowOf(board).receiveResult(write, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> shows(list, title)));
    }

    @Test
    public void aFailedUploadKeepsOnlyThePicturesNotYetInTheBody() throws Exception {
        login("alice");
        PostArticleActivity a = editor(new Intent().putExtra("postType", "发表文章").putExtra("boardName", "Test"));
        type(a, R.id.edt_article_title, "重发");
        type(a, R.id.edt_article_detail, "两张图");
        pick(a, picture("resend.png"), picture("resend.gif"));
        a.findViewById(R.id.btn_send).performClick();
        EditText body = a.findViewById(R.id.edt_article_detail);
        // Both conditions matter: the error toast shows the gif upload failed, and the upload path
        // already in the body shows the png was uploaded and inserted before that failure.
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发生错误")
                && body.getText().toString().contains("/upload/Test/")));
        // a second send uploads only the empty gif the server refused, not the png again
        GridView pictures = a.findViewById(R.id.layout_image);
        assertEquals(2, pictures.getAdapter().getCount());
        // The grid's first item is the refused gif's path, which the test then uses as a file to
        // write into.
        String gif = String.valueOf(pictures.getAdapter().getItem(0));
        assertTrue(gif.endsWith("resend.gif"));
        // once the gif has its picture, the send goes through with each link once
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "gif", new File(gif));
        a.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(a::isFinishing));
        // Occurrences equal pieces minus one; exactly 2 shows the retry added the gif link without
        // linking the png a second time.
        assertEquals(2, last().body.split("http://bbs.whnet.edu.cn/upload/Test/").length - 1);
    }

    @Test
    public void emptyTitleGetsTheServersErrorAndStays() {
        login("alice");
        int before = store.posts("Test").size();
        PostArticleActivity a = editor(new Intent().putExtra("postType", "发表文章").putExtra("boardName", "Test"));
        type(a, R.id.edt_article_detail, "没有标题");
        a.findViewById(R.id.btn_send).performClick();
        // The expected toast joins the server's message about the empty title with the editor's
        // own failure text.
        assertTrue(waitFor(() -> "标题不能为空发送失败！".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(a.isFinishing());
        // Unchanged count: the refused send stored nothing.
        assertEquals(before, store.posts("Test").size());
    }

    @Test
    public void replyFormAnswersTheThread() {
        login("alice");
        String thread = "M.1500000100.A";
        int before = store.thread(thread).size();
        PostArticleActivity a = editor(new Intent().putExtra("postType", "回复文章").putExtra("boardName", "Test")
                .putExtra("replyTitle", "测试标题").putExtra("fileName", thread)
                .putExtra("summary", "【在 alice 的大作中提到: 】\n: 正文第一行"));
        // In reply mode the form builds the title as "Re: " plus replyTitle and locks the field.
        assertEquals("Re: 测试标题", ((TextView) a.findViewById(R.id.edt_article_title)).getText().toString());
        assertFalse(a.findViewById(R.id.edt_article_title).isEnabled());
        ((EditText) a.findViewById(R.id.edt_article_detail)).getText().insert(0, "表单回复");
        a.findViewById(R.id.btn_send).performClick();

        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<Store.Post> posts = store.thread(thread);
        assertEquals(before + 1, posts.size());
        // The reply is appended at index before, the thread's old size, so it is the last post.
        assertEquals("Re: 测试标题", posts.get(before).title);
        assertTrue(posts.get(before).body.startsWith("表单回复\n【在 alice 的大作中提到: 】"));
    }
}
