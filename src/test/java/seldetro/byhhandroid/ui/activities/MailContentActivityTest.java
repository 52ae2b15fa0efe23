/*
 * Tests the mail reading screen and its reply path against the test server. One test opens a sent
 * mail from alice's outbox list and checks that the quoted block moves out of the content into the
 * summary. The others build the screen straight from the intent extras that bobsMail puts together
 * for a mail alice sent bob. One of them replies and checks both users' mailboxes on the server.
 * Another replies before the body loads and reads the reply intent's extras.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static seldetro.byhhandroid.ui.fragments.MyMailsFragmentTest.row;
import static seldetro.byhhandroid.ui.fragments.MyMailsFragmentTest.sendMail;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import forum.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.ui.fragments.MyMailsFragmentTest;
import seldetro.byhhandroid.utils.ConstantsData;

/** Reading one mail, and replying to it with a quote. */
public class MailContentActivityTest extends AppTestCase {

    @Test
    public void sentMailShowsPeerTitleTimeBodyAndQuote() {
        // The nanoTime suffix makes the title unique, so the list and store lookups match only
        // this mail.
        String title = "Re: 读信 " + System.nanoTime();
        login("alice");
        // The body ends with a quote block, a header line and then a line starting with ': ',
        // which the screen must move out of the content.
        sendMail("bob", title, "好的。\n【 在 bob 的大作中提到: 】\n: 周末去吗？");
        MainActivity main = MyMailsFragmentTest.open("alice", ConstantsData.MYMAILS);
        ListView list = main.findViewById(R.id.lv_out_mail);
        // The list fills asynchronously; the wait ends once the first row shows this mail's title.
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0 && row(list, 0, R.id.tv_mail_title).equals(title)));
        // The listener is called directly, with a null view and position 0.
        list.getOnItemClickListener().onItemClick(list, null, 0, 0);

        MailContentActivity mail = startNext(main, MailContentActivity.class);
        assertTrue(waitFor(() -> text(mail, R.id.tv_mail_content).contains("好的。")));
        // A sent mail names its recipient after the 至： prefix.
        assertEquals("至：bob", text(mail, R.id.tv_sender_name));
        assertEquals(title, text(mail, R.id.tv_mail_title));
        // The screen shows the same time text as the list row it was opened from.
        assertEquals(row(list, 0, R.id.tv_time), text(mail, R.id.tv_send_time));
        // The content and the summary divide the body at the quote header, which appears only in
        // the summary.
        assertFalse(text(mail, R.id.tv_mail_content).contains("大作中提到"));
        assertTrue(text(mail, R.id.tv_mail_summary).contains("【 在 bob 的大作中提到: 】\n: 周末去吗？"));
    }

    @Test
    public void replyQuotesTheMailAndReachesTheSender() {
        String title = "回信 " + System.nanoTime();
        // bobsMail leaves bob logged in, so the reply goes out as bob.
        MailContentActivity mail = Robolectric.buildActivity(MailContentActivity.class, bobsMail(title, "周末去爬山吗？"))
                .setup().get();
        assertTrue(waitFor(() -> text(mail, R.id.tv_mail_content).contains("周末去爬山吗？")));
        mail.findViewById(R.id.btn_send).performClick();

        PostArticleActivity reply = startNext(mail, PostArticleActivity.class);
        // The reply's title is the mail's title with Re: in front.
        assertEquals("Re: " + title, text(reply, R.id.edt_article_title));
        EditText body = reply.findViewById(R.id.edt_article_detail);
        // (?s) lets . match newlines. The body must start with two newlines, then a header naming
        // alice (the sender), then the quoted text on lines beginning with ': '.
        assertTrue(body.getText().toString().matches("(?s)\n\n【 在 alice 的大作中提到: 】\n: .*周末去爬山吗？.*"));
        // Inserted at 0 so the reply text comes before the quote; with the leading newlines, the
        // sent body starts with 好的 and a newline, which the inbox check expects.
        body.getText().insert(0, "好的");
        reply.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(server().store().inbox("alice").stream().anyMatch(m -> m.title.equals("Re: " + title)
                && m.from.equals("bob") && m.body.startsWith("好的\n") && m.body.contains("周末去爬山吗？")));
        // bob's outbox keeps a copy of the reply.
        assertTrue(server().store().outbox("bob").stream().anyMatch(m -> m.title.equals("Re: " + title)));
    }

    @Test
    public void replyBeforeTheBodyHasLoadedQuotesWhatHasLoaded() {
        // Only create() runs and nothing is waited on, so the reply is pressed before the body has
        // arrived.
        MailContentActivity mail = Robolectric.buildActivity(MailContentActivity.class,
                bobsMail("未加载 " + System.nanoTime(), "正文")).create().get();
        mail.findViewById(R.id.btn_send).performClick();

        // The intent is read but not started. Its summary holds the quote header and an empty
        // quoted line because no body text had loaded.
        Intent reply = shadowOf(mail).getNextStartedActivity();
        assertEquals("回复信件", reply.getStringExtra("postType"));
        assertEquals("\n【 在 alice 的大作中提到: 】\n: \n", reply.getStringExtra("summary"));
    }

    /** alice mails bob, bob logs in: the extras his inbox gives for that mail. */
    private static Intent bobsMail(String title, String text) {
        // alice sends first; logging in as bob then makes the screen act for the recipient.
        login("alice");
        sendMail("bob", title, text);
        login("bob");
        // findFirst().get() throws if the mail never reached bob's inbox.
        Store.Mail m = server().store().inbox("bob").stream().filter(x -> x.title.equals(title)).findFirst().get();
        // The extras take file and sender from the store, with num and backup set to 0 and a fixed
        // time text.
        return new Intent(RuntimeEnvironment.getApplication(), MailContentActivity.class).putExtra("file", m.file)
                .putExtra("num", "0").putExtra("backup", "0").putExtra("userID", m.from)
                .putExtra("mailTitle", m.title).putExtra("time", "刚刚");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
