/*
 * Has bob reply in alice's thread so the store records a "Re" news item for alice. The test then
 * opens ViewMyNewsAndMailsActivity as alice with that item's file, board, t and actor. It checks
 * the title, sender and body, that the item is now marked read, that the button opens the thread,
 * and that a destroyed screen leaves the application's activity list. A second test opens the
 * screen with no session and expects the network error toast.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import forum.server.Store;
import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.network.request.PostRequest;
import seldetro.byhhandroid.network.request.RequestType;

public class ViewMyNewsAndMailsActivityTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheRepliedArticleMarksTheItemReadAndOpensTheThread() {
        login("bob");
        String title = "Re: 详情" + System.nanoTime();
        Map<String, String> p = new HashMap<>();
        p.put("board", "Test");
        p.put("file", "M.1500000100.A");
        p.put("title", title);
        p.put("text", "详情正文");
        // await blocks until PostRequest calls back, so the reply is stored before the news list
        // is searched.
        await(cb -> PostRequest.execute(context, RequestType.POST_NEW_ARTICLE, p, cb));
        Store.News news = null;
        // The nanoTime title makes the match unique; the loop keeps the last item of type Re with
        // that title.
        for (Store.News n : server().store().news("alice")) {
            if (n.type.equals("Re") && n.title.equals(title)) {
                news = n;
            }
        }
        // Switching the session to alice makes the screen fetch the item as its recipient.
        login("alice");

        ActivityController<ViewMyNewsAndMailsActivity> screen = Robolectric.buildActivity(ViewMyNewsAndMailsActivity.class, new Intent()
                .putExtra("fileName", news.file).putExtra("boardName", news.board)
                .putExtra("tString", news.t).putExtra("uString", news.actor)).setup();
        ViewMyNewsAndMailsActivity detail = screen.get();
        TextView titleView = (TextView) detail.findViewById(R.id.tv_mail_title);
        assertTrue(waitFor(() -> title.equals(titleView.getText().toString())));
        assertEquals("bob", ((TextView) detail.findViewById(R.id.tv_sender_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_content)).getText().toString().contains("详情正文"));
        Store store = server().store();
        synchronized (store) {
            // Loading the detail screen is what marked the item read on the server.
            assertTrue(news.read);
        }

        detail.findViewById(R.id.btn_view_article).performClick();
        Intent thread = shadowOf(detail).getNextStartedActivity();
        assertEquals(ViewPostActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(news.file, thread.getStringExtra("fileName"));
        assertEquals("Test", thread.getStringExtra("boardName"));

        // a closed screen leaves the application's list of activities
        detail.findViewById(R.id.btn_back).performClick();
        // Under Robolectric, finishing does not destroy the activity, so the controller drives
        // pause, stop and destroy to trigger removal from the list.
        screen.pause().stop().destroy();
        assertFalse(ByhhAndroidApplication.acquire(context).getActivityList().contains(detail));
    }

    @Test
    public void withoutASessionTheScreenShowsTheFailure() {
        // No login was done, so the fetch fails.
        Robolectric.buildActivity(ViewMyNewsAndMailsActivity.class, new Intent()
                .putExtra("tString", "1").putExtra("uString", "bob")).setup();
        assertTrue(waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast())));
    }

}
