/*
 * Tests for 我的发件 that first send a mail from alice to carol, so the newest row is a known title.
 * Deleting it by long press and confirming must shrink the list by one, show "成功删除" and remove it
 * from the Store. If the Store has already dropped it, the server's error text appears and the row
 * stays. The public helpers row, open and sendMail are also used by the other fragment tests.
 */
package seldetro.byhhandroid.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import forum.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.network.request.PostRequest;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.activities.MainActivity;
import seldetro.byhhandroid.utils.ConstantsData;

/** 我的发件: the sent mails, newest first, and deleting one with a long press. */
public class MyMailsFragmentTest extends AppTestCase {

    @Test
    public void listsSentMailsNewestFirstAndLongPressDeletes() {
        // A nanoTime title cannot match mails left by earlier tests.
        String title = "发件 " + System.nanoTime();
        ListView list = outboxAfterSending(title);
        assertEquals("carol", row(list, 0, R.id.tv_name));
        // Saved so the deletion can be checked as exactly one fewer row.
        int count = list.getAdapter().getCount();

        confirmDelete(list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == count - 1));
        assertEquals("成功删除", ShadowToast.getTextOfLatestToast());
        assertFalse(server().store().outbox("alice").stream().anyMatch(m -> m.title.equals(title)));
    }

    @Test
    public void deletingAMailThatIsGoneShowsTheServersError() {
        String title = "已删 " + System.nanoTime();
        ListView list = outboxAfterSending(title);
        Store store = server().store();
        // Removed behind the app's back, under the store's lock, so the list still shows the mail
        // that the server no longer has.
        synchronized (store) {
            store.user("alice").outbox.removeIf(m -> m.title.equals(title));
        }

        confirmDelete(list);
        assertTrue(waitFor(() -> "信件不存在".equals(ShadowToast.getTextOfLatestToast())));
        // After the failed delete the mail is still the top row.
        assertEquals(title, row(list, 0, R.id.tv_mail_title));
    }

    /** alice mails carol, then opens 我的发件: its rows are her outbox, the new mail on top. */
    private static ListView outboxAfterSending(String title) {
        login("alice");
        sendMail("carol", title, "正文");
        ListView list = open("alice", ConstantsData.MYMAILS).findViewById(R.id.lv_out_mail);
        // Waits until the list is as long as alice's outbox in the Store, then the new mail must
        // be on top.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == server().store().outbox("alice").size()));
        assertEquals(title, row(list, 0, R.id.tv_mail_title));
        return list;
    }

    private static void confirmDelete(ListView list) {
        // Long-presses row 0, the newest mail, then confirms with the latest dialog's positive
        // button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The text a list row shows in one of its views. */
    public static String row(ListView list, int position, int id) {
        // Builds the row anew with getView rather than reading an on-screen child, so it works for
        // rows that were never laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The user's main screen with a menu entry chosen. */
    public static MainActivity open(String user, int menuId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("userName", user)).setup().get();
        ((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, menuId - 1, 0);
        waitFor(() -> true);
        return main;
    }

    /** Sends a mail as PostArticleActivity does, as the logged-in user. */
    public static void sendMail(String to, String title, String text) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", to);
        params.put("title", title);
        params.put("text", text);
        params.put("backup", "on");
        Map<?, ?>[] reply = new Map[1];
        // Only the result is kept; an error leaves reply empty and the wait then fails.
        PostRequest.execute(RuntimeEnvironment.getApplication(), RequestType.POST_MAIL, params, (result, error) -> reply[0] = result);
        assertTrue(waitFor(() -> reply[0] != null));
    }
}
