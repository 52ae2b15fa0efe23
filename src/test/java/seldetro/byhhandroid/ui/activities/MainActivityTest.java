/*
 * Tests the main screen's slide menu as alice. Each page entry shows its fragment under its title,
 * entry 2 and the avatar start other screens, and starting the login screen finishes the main
 * screen. choose opens the menu and clicks an entry. assertPage checks the title, the fragment in
 * fl_main_content, and that the menu has closed.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.ui.fragments.AllGroupFragment;
import seldetro.byhhandroid.ui.fragments.BookmarkFragment;
import seldetro.byhhandroid.ui.fragments.GameHomeFragment;
import seldetro.byhhandroid.ui.fragments.MyArticlesFragment;
import seldetro.byhhandroid.ui.fragments.MyFriendsFragment;
import seldetro.byhhandroid.ui.fragments.MyMailsFragment;
import seldetro.byhhandroid.ui.fragments.SettingFragment;

public class MainActivityTest extends AppTestCase {

    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up main
     * screen.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class,
            new Intent().putExtra("userName", "alice")).setup().get();

    private void choose(int position) {
        main.findViewById(R.id.btn_show_slideMenu).performClick();
        // The menu must be open before the entry is clicked.
        assertTrue(MainActivity.slidingMenu.isMenuShowing());
        shadowOf((ListView) main.findViewById(R.id.lv_menu)).performItemClick(position);
        // The condition is always true, so the call cannot fail; it is made only for what waitFor
        // does before checking.
        waitFor(() -> true);
    }

    private void assertPage(String title, Class<?> page) {
        assertEquals(title, ((TextView) main.findViewById(R.id.tv_title_mainActivity)).getText().toString());
        assertEquals(page, main.getFragmentManager().findFragmentById(R.id.fl_main_content).getClass());
        assertFalse(MainActivity.slidingMenu.isMenuShowing());
    }

    @Test
    public void menuEntriesShowTheirPagesUnderTheirTitles() {
        waitFor(() -> true);
        assertPage("首页", BookmarkFragment.class);
        assertEquals("alice", ((TextView) main.findViewById(R.id.tv_menu_user_name)).getText().toString());
        // Index 2 is null in both tables because that entry starts MessageActivity instead of
        // swapping the page, as the next test shows.
        String[] titles = {"首页", "全部版面", null, "我的文章", "我的发件", "我的朋友", "游戏", "设置"};
        Class<?>[] pages = {BookmarkFragment.class, AllGroupFragment.class, null, MyArticlesFragment.class,
                MyMailsFragment.class, MyFriendsFragment.class, GameHomeFragment.class, SettingFragment.class};
        // Going from last to first means 首页 is chosen after the other pages, so its check proves
        // the menu switches back to it, not just that it was the starting page.
        for (int i = titles.length - 1; i >= 0; i--) {
            if (titles[i] != null) {
                choose(i);
                assertPage(titles[i], pages[i]);
            }
        }
    }

    @Test
    public void myActivitiesAndTheAvatarOpenTheirScreens() {
        // Entry 2 starts MessageActivity rather than changing the page.
        choose(2);
        assertEquals(MessageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_show_slideMenu).performClick();
        // The user row in the reopened menu opens the profile of the logged-in user.
        main.findViewById(R.id.ll_menu_user).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("alice", profile.getStringExtra("userName"));
    }

    @Test
    public void theLoginScreenClosesTheMainScreen() {
        // The main screen is in the application's activity list, and building the login screen
        // finishes it.
        assertTrue(ByhhAndroidApplication.acquire(main).getActivityList().contains(main));
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isForceToWaitUserInput", true)).setup();
        assertTrue(main.isFinishing());
    }
}
