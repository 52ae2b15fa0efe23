/*
 * Follows the background poller from login to logout. Alice posts; bob likes the post, replies
 * with an @ mention and mails her. Alice then logs in at the login screen, which starts the
 * service. Started twice, the service should post four notifications whose texts match counts from
 * the server's store, and it should run one new timer thread. The reply notification opens the
 * messages screen at its tab with the like count shown. Logout stops the service, after which its
 * timer thread ends.
 */
package seldetro.byhhandroid.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import forum.server.Store;
import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.network.request.LikeRequest;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.activities.LoginActivity;
import seldetro.byhhandroid.ui.activities.MessageActivity;
import seldetro.byhhandroid.utils.SettingInfoManager;

public class GetMyActivityServiceTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pollsOnceNotifiesEachKindOpensMessagesAtItsTabAndStopsAtLogout() {
        login("alice");
        send(RequestType.POST_NEW_ARTICLE, "board", "Test", "title", "求赞", "text", "正文");
        List<Store.Post> posts = server().store().posts("Test");
        String file = posts.get(posts.size() - 1).file;
        login("bob");
        Map<String, String> like = new HashMap<>();
        like.put("boardName", "Test");
        like.put("fileName", file);
        await(cb -> LikeRequest.execute(app, RequestType.LIKE, like, cb));
        // The "file" parameter makes this a reply to alice's post, and the text mentions her,
        // which gives both Re and @ news.
        send(RequestType.POST_NEW_ARTICLE, "board", "Test", "file", file, "title", "Re: 求赞", "text", "@alice 赞");
        send(RequestType.POST_MAIL, "userid", "alice", "title", "你好", "text", "在吗");
        // With voice off, the notifications should vibrate without sound, as checked on the reply
        // below.
        new SettingInfoManager(app).setIsVoiceOn(false);

        // alice logs in at the login screen, which starts the service.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isForceToWaitUserInput", true)).setup().get();
        ((TextView) login.findViewById(R.id.edt_account)).setText("alice");
        ((TextView) login.findViewById(R.id.edt_password)).setText("alice-pw");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        // Clicking login only records the start request; the test builds the service from that
        // intent itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GetMyActivityService.class.getName(), started.getComponent().getClassName());
        // Takes a snapshot of the timer threads already alive, so later counts see only threads
        // created after this point.
        Set<Thread> before = timers(new HashSet<>());
        ServiceController<GetMyActivityService> service =
                Robolectric.buildService(GetMyActivityService.class, started).create().startCommand(0, 1);
        service.startCommand(0, 2); // started again, as by a second login

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notifications come in this order: likes, replies, mail, mentions. Each expected count is
        // read from the store, so the texts follow whatever the store holds.
        assertTrue(waitFor(() -> notifications.size() == 4));
        assertEquals("您收到了" + unread("Like") + "个赞", text(notifications.getNotification(0)));
        assertEquals("您收到了" + unread("Re") + "条回复", text(notifications.getNotification(1)));
        assertEquals("您收到了" + server().store().inbox("alice").size() + "封邮件", text(notifications.getNotification(2)));
        assertEquals("有" + unread("@") + "个人@了你", text(notifications.getNotification(3)));
        Notification reply = notifications.getNotification(1);
        // Masking with both flags and expecting only the vibrate flag means vibration is on and
        // sound is off.
        assertEquals(Notification.DEFAULT_VIBRATE, reply.defaults & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND));
        // Two start commands still leave exactly one new timer thread.
        assertEquals(1, timers(before).size());

        // The reply notification opens the messages at 回复; the other tabs carry the polled counts.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(reply.contentIntent).getSavedIntent()).setup().get();
        TabLayout tabs = (TabLayout) messages.findViewById(R.id.tabs);
        // Position 1 is the 回复 tab, chosen by the extras in the notification's saved intent.
        assertEquals(1, tabs.getSelectedTabPosition());
        TextView likes = (TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_msg_num);
        assertEquals(View.VISIBLE, likes.getVisibility());
        assertEquals(String.valueOf(unread("Like")), likes.getText().toString());

        ByhhAndroidApplication.acquire(app).logout();
        // Logout asks the application to stop the service; the controller is then destroyed by
        // hand, which should end its timer.
        assertEquals(GetMyActivityService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(waitFor(() -> timers(before).isEmpty()));
    }

    /** Live timer threads not in the given set. */
    private static Set<Thread> timers(Set<Thread> except) {
        Set<Thread> timers = new HashSet<>();
        // Matches the "Timer-" prefix that java.util.Timer threads get by default; any other
        // thread named that way would count too.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && t.isAlive() && !except.contains(t)) {
                timers.add(t);
            }
        }
        return timers;
    }

    /** Unread news items of a type, counted once per file as the app counts them. */
    private static int unread(String type) {
        // Two unread Like items on the same file count as one, so the result is the number of
        // distinct files.
        Set<String> files = new HashSet<>();
        Store store = server().store();
        // Reads under the store's monitor, so the iteration does not overlap other code that
        // synchronizes on the same store.
        synchronized (store) {
            for (Store.News n : store.news("alice")) {
                if (n.type.equals(type) && !n.read) {
                    files.add(n.file);
                }
            }
        }
        return files.size();
    }

    private static String text(Notification notification) {
        // Reads the notification's body text from its extras.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

}
