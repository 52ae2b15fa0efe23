/*
 * Tests the title bar's add button on two main-screen pages. On 我的发件 it asks for a recipient and
 * opens the mail editor. On 我的朋友 it asks for a user id and a remark and then reloads the friends
 * list. writeMail goes through the whole mail path as alice and returns the editor after send, so
 * the tests only wait for the toast and check the server's inbox and outbox. pressAdd presses the
 * button and returns the latest dialog.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static seldetro.byhhandroid.ui.fragments.MyMailsFragmentTest.open;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import forum.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.ui.fragments.MyMailsFragmentTest;
import seldetro.byhhandroid.utils.ConstantsData;

/** The title bar's add button on 我的发件 (a new mail) and on 我的朋友 (a new friend). */
public class MainActivityAddTest extends AppTestCase {

    @Test
    public void newMailFromMyMailsReachesTheRecipient() {
        // The nanoTime suffix makes the title unique, so the store checks find only this mail.
        String title = "新信 " + System.nanoTime();
        PostArticleActivity editor = writeMail("bob", title);
        // Sending is asynchronous; once the success toast has shown, the editor must be finishing.
        assertTrue(waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(editor.isFinishing());
        // bob's inbox gets the mail from alice with exactly the typed text, and alice's outbox
        // keeps a copy.
        assertTrue(server().store().inbox("bob").stream().anyMatch(m -> m.title.equals(title) && m.from.equals("alice")
                && m.body.equals("周末见")));
        assertTrue(server().store().outbox("alice").stream().anyMatch(m -> m.title.equals(title)));
    }

    @Test
    public void mailToAnUnknownUserShowsTheServersError() {
        String title = "无人 " + System.nanoTime();
        PostArticleActivity editor = writeMail("nobody", title);
        // The server rejects an unknown recipient: its error is shown, the editor stays open, and
        // no copy lands in alice's outbox.
        assertTrue(waitFor(() -> "收信人不存在发送失败！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(editor.isFinishing());
        assertFalse(server().store().outbox("alice").stream().anyMatch(m -> m.title.equals(title)));
    }

    @Test
    public void addFriendFromMyFriendsReloadsTheList() {
        // sysop is removed from bob's friends first, so adding sysop is a real change; the store
        // is locked while it is edited, as with the other direct edits in these tests.
        Store store = server().store();
        synchronized (store) {
            store.user("bob").friends.remove("sysop");
        }
        login("bob");
        MainActivity main = open("bob", ConstantsData.MYFRIENDS);
        ListView list = main.findViewById(R.id.lv_friends_list);
        // The list must first match the store's count, so a later count change can only come from
        // the reload.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == store.friends("bob").size()));
        AlertDialog dialog = pressAdd(main);
        EditText userId = (EditText) dialog.findViewById(R.id.edt_userid);
        // On this page the user id field must be editable.
        assertTrue(userId.isEnabled());
        userId.setText("sysop");
        ((EditText) dialog.findViewById(R.id.edt_remark)).setText("站长");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits until the server holds sysop and the reloaded list has the server's count.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == store.friends("bob").size()
                && store.friends("bob").contains("sysop")));
        assertEquals("添加好友请求已发送", ShadowToast.getTextOfLatestToast());
        // The new friend shows in the last row.
        assertEquals("sysop", MyMailsFragmentTest.row(list, list.getAdapter().getCount() - 1, R.id.tv_friend_name));
    }

    /** As alice: 我的发件, add, the recipient, then a title and text in the editor, and send. */
    private static PostArticleActivity writeMail(String to, String title) {
        login("alice");
        MainActivity main = open("alice", ConstantsData.MYMAILS);
        AlertDialog dialog = pressAdd(main);
        ((EditText) dialog.findViewById(R.id.edt_userid)).setText(to);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is always true, so this call cannot fail; it is made only for what waitFor
        // does before checking.
        waitFor(() -> true);

        PostArticleActivity editor = startNext(main, PostArticleActivity.class);
        // The editor must be in mail mode and addressed to the recipient typed in the dialog.
        assertEquals("发送信件", ((TextView) editor.findViewById(R.id.tv_activity_title)).getText().toString());
        assertEquals(to, ((TextView) editor.findViewById(R.id.tv_send_to)).getText().toString());
        editor.<EditText>findViewById(R.id.edt_article_title).setText(title);
        editor.<EditText>findViewById(R.id.edt_article_detail).setText("周末见");
        editor.findViewById(R.id.btn_send).performClick();
        return editor;
    }

    private static AlertDialog pressAdd(MainActivity main) {
        main.findViewById(R.id.btn_right_button).performClick();
        // The cast means pressAdd expects the add button to show a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
