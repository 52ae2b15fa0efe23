/*
 * Bob posts with an @carol mention and mails carol. Carol's session then asks for her news count
 * and whether she has new mail, clears her news and asks again. Each answer is compared with the
 * server's store.
 */
package seldetro.byhhandroid.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import forum.server.Store;
import seldetro.byhhandroid.AppTestCase;

public class NewsAndNewMailRequestsTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void countNewMailAndClearAnswerFromTheStore() {
        login("bob");
        send(RequestType.POST_NEW_ARTICLE, "board", "Test", "title", "你好", "text", "@carol 来看看");
        send(RequestType.POST_MAIL, "userid", "carol", "title", "问候", "text", "你好");
        login("carol");
        Store store = server().store();

        Map<String, Object> count = await(cb -> GetMyNewsCountRequest.execute(context, cb));
        synchronized (store) {
            // The count comes back as a decimal string, for example "1" for one unread news item.
            assertEquals(String.valueOf(store.news("carol").stream().filter(n -> !n.read).count()),
                    count.get("result_data"));
        }
        Map<String, Object> newMail = await(cb -> MyNewMailsRequest.execute(context, cb));
        synchronized (store) {
            // The new-mail answer is a Boolean, true here because the store holds exactly one
            // unread mail for carol.
            assertEquals(store.inbox("carol").stream().filter(m -> !m.read).count() == 1, newMail.get("result_data"));
        }

        await(cb -> ClearMyNewsRequest.execute(context, cb));
        assertTrue(store.news("carol").isEmpty());
        // After clearing, the store's news list is empty and the count request answers "0".
        assertEquals("0", await(cb -> GetMyNewsCountRequest.execute(context, cb)).get("result_data"));
    }

}
