/*
 * Posts 21 articles as sysop, opens 我的文章 through MyMailsFragmentTest.open, and checks the first
 * page of 20 is newest first. It then scrolls to the last row to load the 21st and checks a row
 * opens its thread. A stamp from System.nanoTime makes the titles unique, so posts left by other
 * tests or runs cannot be matched.
 */
package seldetro.byhhandroid.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.network.request.PostRequest;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.activities.MainActivity;
import seldetro.byhhandroid.ui.activities.ViewPostActivity;
import seldetro.byhhandroid.utils.ConstantsData;

/** 我的文章: the user's posts, newest first, 20 at a time; a row opens the thread. */
public class MyArticlesFragmentTest extends AppTestCase {

    @Test
    public void listsMyPostsNewestFirstAndLoadsMoreAtTheEnd() {
        login("sysop");
        // Title i is the stamp plus i, so row 0 should read stamp+21, row 19 stamp+2, and row 20,
        // on the second page, stamp+1.
        String stamp = "文章 " + System.nanoTime() + " ";
        for (int i = 1; i <= 21; i++) {
            Map<String, String> params = new HashMap<>();
            params.put("board", "Test");
            params.put("title", stamp + i);
            params.put("text", "正文");
            // The one-slot array carries the callback's reply out; each post waits for its reply,
            // so the server receives them in order 1 to 21.
            Map<?, ?>[] reply = new Map[1];
            PostRequest.execute(RuntimeEnvironment.getApplication(), RequestType.POST_NEW_ARTICLE, params, (r, e) -> reply[0] = r);
            assertTrue(waitFor(() -> reply[0] != null));
        }
        MainActivity main = MyMailsFragmentTest.open("sysop", ConstantsData.MYARTICLE);
        ListView list = main.findViewById(R.id.lv_my_articles_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 20));
        assertEquals(stamp + 21, MyMailsFragmentTest.row(list, 0, R.id.tv_title_of_my_article));
        assertEquals(stamp + 2, MyMailsFragmentTest.row(list, 19, R.id.tv_title_of_my_article));

        // Selecting the last loaded row triggers the next page; the main looper is idled 50 ms on
        // each try so scroll handling gets to run.
        list.setSelection(19);
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter().getCount() > 20;
        }));
        assertEquals(stamp + 1, MyMailsFragmentTest.row(list, 20, R.id.tv_title_of_my_article));

        list.getOnItemClickListener().onItemClick(list, null, 0, 0);
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPostActivity.class.getName(), thread.getComponent().getClassName());
        // Row 0 must open the Store's post titled stamp+21 in board Test.
        assertEquals(server().store().posts("Test").stream().filter(p -> p.title.equals(stamp + 21)).findFirst().get().file,
                thread.getStringExtra("fileName"));
        assertEquals("Test", thread.getStringExtra("boardName"));
    }
}
