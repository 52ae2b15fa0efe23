/*
 * Tests the 我的动态 screen against the test server; its four tabs list likes, replies, the mail inbox
 * and mentions. Helpers act as a user through the app's own requests (as, post, like, reply, mail)
 * to create news and mail. openMessages then logs in at the login screen and picks menu entry 2,
 * and list presses a tab and returns that page's ListView. The checks cover unread badges,
 * newest-first order, tap to read and open, long-press delete, the ACache copies kept when fetches
 * fail, and row colours after scrolling. The main field keeps the last main screen so a test can
 * reopen the messages after finishing them.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import forum.server.Store;
import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.MailEntity;
import seldetro.byhhandroid.beans.MyNewsEntity;
import seldetro.byhhandroid.datacache.ACache;
import seldetro.byhhandroid.network.request.LikeRequest;
import seldetro.byhhandroid.network.request.LoginRequest;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.Adapter.ListPagerAdapter;
import seldetro.byhhandroid.ui.fragments.MyActivitiesFragment;
import seldetro.byhhandroid.ui.fragments.ReceiveMessageFragment;
import seldetro.byhhandroid.utils.ConstantsData;

public class MessageActivityTest extends AppTestCase {

    /**
     * The title colour of a read row; tests compare against it exactly, before and after a tap.
     */
    private static final int GREY = 0xff7d7d7d;
    /**
     * The application context, used for preferences, the ACache and the request queue.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Test
    public void tabsShowUnreadBadgesAndOpeningATabClearsIt() {
        as("bob");
        // bob replies to the seed thread, which gives the 回复 tab something unread for alice.
        reply("M.1500000100.A", "Re: 测试标题", "顶一下");
        MessageActivity messages = openMessages("alice");
        TabLayout tabs = (TabLayout) messages.findViewById(R.id.tabs);
        String[] names = {"赞我", "回复", "收件", "@我"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(tabs.getTabAt(i).getCustomView(), R.id.tab_name));
        }
        TextView badge = (TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_msg_num);
        // The expected badge is computed from the store: unread Re news counted once per file.
        String unread = String.valueOf(unreadFiles("alice", "Re"));
        assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE && unread.equals(badge.getText().toString())));
        // Opening the tab hides the badge and stores 0 as the cached unread count.
        list(messages, 1);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals("0", ACache.get(context, "alicenews").getAsString("reNewsNum"));
    }

    @Test
    public void autoLoginAtTheSplashAlsoReachesTheMessages() {
        // The preferences are written before the splash is built: the guide flag set to false, and
        // a saved account with auto-login on.
        context.getSharedPreferences("my_pref", 0).edit().putString("guide_activity", "false").commit();
        context.getSharedPreferences(ConstantsData.DB_PER, 0).edit()
                .putBoolean(ConstantsData.K_BOOL_AUTO_LOGIN, true)
                .putBoolean(ConstantsData.K_BOOL_SAVED_LOGIN_DATA, true)
                .putString(ConstantsData.K_SAVED_ACCOUNT, "alice")
                .putString(ConstantsData.K_SAVED_PASSWORD, "alice-pw").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitFor(() -> {
            // Each poll advances the main looper's clock by 200 ms, so delayed work the splash
            // posts can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(splash).peekNextStartedActivity() != null;
        }));
        // The splash's own login must leave the app able to open the messages, just as a login
        // typed at the login screen does.
        MessageActivity messages = openMessages(startNext(splash, MainActivity.class));
        TabLayout tabs = (TabLayout) messages.findViewById(R.id.tabs);
        assertEquals("赞我", text(tabs.getTabAt(0).getCustomView(), R.id.tab_name));
    }

    @Test
    public void newsTabsListTheirKindNewestFirstAndATapMarksItReadAndOpensTheThread() {
        as("alice");
        String tag = "动态" + System.nanoTime() + "-";
        // Eight threads are posted as alice under a unique tag. bob then likes and replies to each
        // with @alice, so every thread brings a like, a reply and a mention.
        List<String> files = posts(tag, 8);
        as("bob");
        for (String file : files) {
            like(file);
            reply(file, "Re: " + server().store().post(file).title, "@alice 看这里");
        }
        MessageActivity messages = openMessages("alice");
        // The inbox tab, 2, is skipped; tabs 0, 1 and 3 pair with the kind and title prefix at the
        // same index.
        int[] tabs = {0, 1, 3};
        String[] kinds = {"赞了你", "回复你", "提到你"};
        String[] prefixes = {"", "Re: ", "Re: "};
        for (int k = 0; k < 3; k++) {
            ListView list = list(messages, tabs[k]);
            // The last thread posted, tag7, must be first and tag6 second; replies and mentions
            // carry the Re: title.
            String newest = prefixes[k] + tag + 7;
            assertTrue(waitFor(() -> list.getChildCount() > 1 && newest.equals(text(list.getChildAt(0), R.id.tv_mail_title))));
            assertEquals(prefixes[k] + tag + 6, text(list.getChildAt(1), R.id.tv_mail_title));
            assertEquals(kinds[k], text(list.getChildAt(0), R.id.tv_news_type));
            // The user scrolls down and taps the last row.
            list.setSelection(list.getCount() - 1);
            // idle runs the layout pass, so the visible positions reflect the selection; a first
            // visible position above 0 proves the list scrolled.
            shadowOf(Looper.getMainLooper()).idle();
            int position = list.getLastVisiblePosition();
            assertTrue(list.getFirstVisiblePosition() > 0);
            // Children are indexed from the first visible position: with first 3 and last 7, the
            // last row is child 4.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            MyNewsEntity item = (MyNewsEntity) list.getItemAtPosition(position);
            list.performItemClick(row, position, position);
            Intent thread = shadowOf(messages).getNextStartedActivity();
            assertEquals(ViewPostActivity.class.getName(), thread.getComponent().getClassName());
            assertEquals(item.getFileName(), thread.getStringExtra("fileName"));
            assertEquals(item.getBoardName(), thread.getStringExtra("boardName"));
            // The row turns grey at once, but the server marks the news read later, so that check
            // waits.
            assertEquals(GREY, ((TextView) row.findViewById(R.id.tv_mail_title)).getCurrentTextColor());
            // The news is matched by the item's gettString against the store's t field.
            assertTrue(waitFor(() -> isRead("alice", item.gettString())));
        }
    }

    @Test
    public void inboxListsNewMailFirstATapOpensItAndALongPressDeletesIt() {
        as("bob");
        String title = mail("alice");
        MessageActivity messages = openMessages("alice");
        ListView list = list(messages, 2);
        assertTrue(waitFor(() -> list.getChildCount() > 0 && title.equals(text(list.getChildAt(0), R.id.tv_mail_title))));
        View row = list.getChildAt(0);
        TextView titleView = (TextView) row.findViewById(R.id.tv_mail_title);
        assertEquals("bob", text(row, R.id.tv_name));
        // Before the tap, the unread title is not grey.
        assertNotEquals(GREY, titleView.getCurrentTextColor());
        // The newest mail is the last one in the server's inbox, and num is its index there: with
        // five mails the extra is 4.
        List<Store.Mail> inbox = server().store().inbox("alice");
        Store.Mail mail = inbox.get(inbox.size() - 1);
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(MailContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(mail.file, open.getStringExtra("file"));
        assertEquals(String.valueOf(inbox.size() - 1), open.getStringExtra("num"));
        assertEquals("0", open.getStringExtra("backup"));
        assertEquals("bob", open.getStringExtra("userID"));
        assertEquals(title, open.getStringExtra("mailTitle"));
        assertEquals(GREY, titleView.getCurrentTextColor());

        // The delete goes to the server, so the toast is waited for before the mail must be gone
        // from alice's server inbox.
        longPressAndConfirm(list, 0);
        assertTrue(waitFor(() -> "成功删除".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(server().store().inbox("alice").stream().noneMatch(m -> m.file.equals(mail.file)));
        // idle lets the list redraw; afterwards it is either empty or its top row is another mail.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildCount() == 0 || !title.equals(text(list.getChildAt(0), R.id.tv_mail_title)));
    }

    @Test
    public void deletingAMailThatIsGoneShowsTheServersErrorAndKeepsTheRow() {
        as("bob");
        String title = mail("alice");
        MessageActivity messages = openMessages("alice");
        ListView list = list(messages, 2);
        assertTrue(waitFor(() -> list.getChildCount() > 0 && title.equals(text(list.getChildAt(0), R.id.tv_mail_title))));
        Store store = server().store();
        // The mail is removed on the server directly, so the app's delete request finds nothing.
        synchronized (store) {
            store.user("alice").inbox.removeIf(m -> m.title.equals(title));
        }
        longPressAndConfirm(list, 0);
        assertTrue(waitFor(() -> "信件不存在".equals(ShadowToast.getTextOfLatestToast())));
        // The failed delete keeps the row in the list.
        assertEquals(title, text(list.getChildAt(0), R.id.tv_mail_title));
    }

    @Test
    public void aFailedFetchKeepsTheCachedItems() throws Exception {
        as("bob");
        String replyTitle = "Re: 缓存" + System.nanoTime();
        // A reply and a mail give the 回复 and 收件 tabs something to cache.
        reply("M.1500000100.A", replyTitle, "缓存测试");
        String mailTitle = mail("alice");
        MessageActivity messages = openMessages("alice");
        ACache cache = ACache.get(context, "alicenews");
        // Visiting both tabs fills the reNews and mailNews entries in alice's ACache.
        list(messages, 1);
        assertTrue(waitFor(() -> cache.getAsObject("reNews") != null));
        list(messages, 2);
        assertTrue(waitFor(() -> cache.getAsObject("mailNews") != null));
        messages.finish();

        List<String> failed = new ArrayList<>();
        // The listener records the URL of every finished request, whether it succeeded or failed.
        RequestFactory.getRequestQueue(context).addRequestFinishedListener(r -> failed.add(r.getUrl()));
        String port = System.getProperty("http.proxyPort");
        // ServerSocket(0) takes a free port and closes it at the end of the try, so the proxy port
        // then points where nothing listens and every request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            // Reopened from the kept main screen, with no new login.
            MessageActivity again = openMessages(main);
            ListView replies = list(again, 1);
            ListView inbox = list(again, 2);
            // Waits until both the news feed fetch and the mail fetch have finished, which here
            // means failed.
            assertTrue(waitFor(() -> failed.stream().anyMatch(u -> u.contains("bbsnewsfeed"))
                    && failed.stream().anyMatch(u -> u.contains("bbsmail"))));
            // The rows still come from the cached copies.
            assertEquals(replyTitle, text(replies.getChildAt(0), R.id.tv_mail_title));
            assertEquals(mailTitle, text(inbox.getChildAt(0), R.id.tv_mail_title));
        } finally {
            // The proxy port is put back even when a check fails, so later tests reach the server
            // again.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void aDeletedMailStaysGoneWhenTheMessagesAreOpenedAgain() {
        as("bob");
        String title = mail("alice");
        MessageActivity messages = openMessages("alice");
        ListView list = list(messages, 2);
        assertTrue(waitFor(() -> list.getChildCount() > 0 && title.equals(text(list.getChildAt(0), R.id.tv_mail_title))));
        longPressAndConfirm(list, 0);
        assertTrue(waitFor(() -> "成功删除".equals(ShadowToast.getTextOfLatestToast())));
        messages.finish();

        List<String> fetched = new ArrayList<>();
        RequestFactory.getRequestQueue(context).addRequestFinishedListener(r -> fetched.add(r.getUrl()));
        // The messages are reopened after the delete, and the mail fetch is awaited so that the
        // check runs on the refreshed list.
        ListView inbox = list(openMessages(main), 2);
        assertTrue(waitFor(() -> fetched.stream().anyMatch(u -> u.contains("bbsmail"))));
        // No visible inbox row may show the deleted title.
        for (int i = 0; i < inbox.getChildCount(); i++) {
            assertNotEquals(title, text(inbox.getChildAt(i), R.id.tv_mail_title));
        }
    }

    @Test
    public void unreadRowsKeepTheirColourWhenTheListScrollsOverARowThatShowedARead() {
        as("alice");
        String tag = "颜色" + System.nanoTime() + "-";
        // Ten likes and ten mails make the lists longer than the screen, so views get recycled
        // when it scrolls.
        List<String> files = posts(tag, 10);
        as("bob");
        for (String file : files) {
            like(file);
        }
        for (int i = 0; i < 10; i++) {
            mail("alice");
        }
        MessageActivity messages = openMessages("alice");
        // Tab 0 holds MyNewsEntity items and tab 2 holds MailEntity items, which is why the read
        // flag below is taken by type.
        for (int tab : new int[] {0, 2}) {
            ListView list = list(messages, tab);
            assertTrue(waitFor(() -> list.getCount() >= 10 && list.getChildCount() > 0));
            // Tapping the first row marks it read and turns it grey.
            list.performItemClick(list.getChildAt(0), 0, 0);
            // Scrolls 40 px at a time, at most 20 steps, until the last item is visible; idling
            // before each step lets the list lay out.
            for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                list.scrollListBy(40);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The list must have scrolled, so some views now show rows other than the ones they
            // were built for.
            assertTrue(list.getFirstVisiblePosition() > 0);
            // Every visible unread row must not be grey, even if its view earlier showed the read
            // row.
            for (int i = 0; i < list.getChildCount(); i++) {
                Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                boolean read = item instanceof MailEntity ? ((MailEntity) item).isRead() : ((MyNewsEntity) item).isRead();
                if (!read) {
                    assertNotEquals(GREY, ((TextView) list.getChildAt(i).findViewById(R.id.tv_mail_title)).getCurrentTextColor());
                }
            }
        }
    }

    @Test
    public void theMessagesFragmentSetsUpTheFourPagesInItsScreen() {
        loginAs("alice");
        // The fragment is hosted in a bare AppCompatActivity given activity_message, so its pages
        // are checked without MessageActivity.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setContentView(R.layout.activity_message);
        // commitNow attaches the fragment at once, so its pager and tabs can be looked up on the
        // next lines.
        host.getFragmentManager().beginTransaction().add(new MyActivitiesFragment(), null).commitNow();
        ViewPager pager = (ViewPager) host.findViewById(R.id.vp_message);
        ListPagerAdapter pages = (ListPagerAdapter) pager.getAdapter();
        assertEquals(4, pages.getCount());
        assertTrue(pages.getItem(2) instanceof ReceiveMessageFragment);
        // Page views are created later than the adapter, so page 0's view is waited for.
        assertTrue(waitFor(() -> pages.getItem(0).getView() != null));
        TabLayout tabs = (TabLayout) host.findViewById(R.id.tabs);
        assertEquals("收件", text(tabs.getTabAt(2).getCustomView(), R.id.tab_name));
    }

    /** Logs the app in as the user through its own request, to act as that user. */
    private void as(String user) {
        // Each seed account's password is the user name followed by -pw; await runs the request
        // with a callback.
        await(cb -> LoginRequest.execute(context, LoginRequest.createParams(user, user + "-pw"), cb));
    }

    /** Posts a new thread in Test and returns its file. */
    private String post(String title) {
        // Takes the newest post in Test from the store, so it relies on nothing else posting to
        // Test at the same moment.
        send(RequestType.POST_NEW_ARTICLE, "board", "Test", "title", title, "text", "正文");
        List<Store.Post> posts = server().store().posts("Test");
        return posts.get(posts.size() - 1).file;
    }

    /** Posts count threads in Test titled tag0, tag1, ... and returns their files in order. */
    private List<String> posts(String tag, int count) {
        List<String> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            files.add(post(tag + i));
        }
        return files;
    }

    /** Likes alice's thread in Test as the user the app acts as. */
    private void like(String file) {
        // userName is the thread's author, alice.
        Map<String, String> p = new HashMap<>();
        p.put("boardName", "Test");
        p.put("fileName", file);
        p.put("userName", "alice");
        await(cb -> LikeRequest.execute(context, RequestType.LIKE, p, cb));
    }

    private void reply(String file, String title, String text) {
        // The file parameter turns the new-article request into a reply in that thread.
        send(RequestType.POST_NEW_ARTICLE, "board", "Test", "file", file, "title", title, "text", text);
    }

    /** Mails the user a new mail and returns its title. */
    private String mail(String to) {
        // The nanoTime suffix makes the title unique, so tests can find this mail by title.
        String title = "信" + System.nanoTime();
        send(RequestType.POST_MAIL, "userid", to, "title", title, "text", "你好");
        return title;
    }

    /** The user logs in at the login screen and picks 我的动态 in the main screen's menu. */
    private MessageActivity openMessages(String user) {
        // main is kept for the tests that finish the messages and reopen them.
        main = loginAs(user);
        return openMessages(main);
    }

    private static MessageActivity openMessages(MainActivity main) {
        main.findViewById(R.id.btn_show_slideMenu).performClick();
        ListView menu = (ListView) main.findViewById(R.id.lv_menu);
        // Entry 2 of the menu is clicked through its child view.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        return startNext(main, MessageActivity.class);
    }

    /** Presses the tab and returns the list on its page. */
    private static ListView list(MessageActivity messages, int tab) {
        TabLayout tabs = (TabLayout) messages.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(tab).getCustomView().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) messages.findViewById(R.id.vp_message);
        // Each page is a fragment from ListPagerAdapter, and its ListView has the same id on every
        // page.
        View page = ((ListPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return (ListView) page.findViewById(R.id.lv_my_activities_list);
    }

    private static void longPressAndConfirm(ListView list, int position) {
        // The long-click listener is called directly; the confirm dialog must ask first, and its
        // positive button performs the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除吗", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Unread news items of a type, counted once per file as the app lists them. */
    private static int unreadFiles(String user, String type) {
        // A set counts each file once, so three unread replies on two threads give 2; the store is
        // locked while it is read.
        Set<String> files = new HashSet<>();
        Store store = server().store();
        synchronized (store) {
            for (Store.News n : store.news(user)) {
                if (n.type.equals(type) && !n.read) {
                    files.add(n.file);
                }
            }
        }
        return files.size();
    }

    private static boolean isRead(String user, String t) {
        Store store = server().store();
        synchronized (store) {
            // True only if a news item with this t exists and is marked read.
            return store.news(user).stream().anyMatch(n -> n.t.equals(t) && n.read);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
