/*
 * Drives feedback end to end as alice: the settings page's feedback button opens the post editor
 * addressed to BBSDev, a unique body is sent, and the test then finds that post on the server's
 * BBSDev board to check its author and generated title.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import forum.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;

public class FeedbackTest extends AppTestCase {

    @Test
    public void feedbackIsPostedToBBSDevWithTheVersionInItsTitle() {
        MainActivity main = loginAs("alice");
        // 7 is the menu index that MainActivityTest's table gives to 设置, and the feedback button
        // is pressed on the page shown next.
        AccountsTest.openPage(main, 7);
        main.findViewById(R.id.btn_feedback).performClick();
        PostArticleActivity post = startNext(main, PostArticleActivity.class);
        assertEquals("BBSDev", ((TextView) post.findViewById(R.id.tv_send_to)).getText().toString());
        // The nanoTime suffix makes the body unique, so the scan below can pick out this post by
        // its body alone.
        String text = "设置页的反馈 " + System.nanoTime();
        ((TextView) post.findViewById(R.id.edt_article_detail)).setText(text);
        post.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> "谢谢您的反馈，欢迎去BBSDev版交流！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(post.isFinishing());

        Store.Post sent = null;
        // If no post matches, sent stays null and the author check fails with a
        // NullPointerException rather than an assertion.
        for (Store.Post p : server().store().posts("BBSDev")) {
            if (p.body.equals(text)) {
                sent = p;
            }
        }
        assertEquals("alice", sent.author);
        // The title must be the fixed prefix, then a yyyy-MM-dd HH:mm time, then v1.0.0; the title
        // is the failure message.
        assertTrue(sent.title, sent.title.matches("【Android客户端反馈】\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d v1\\.0\\.0"));
        assertEquals(sent.file, sent.thread);
    }
}
