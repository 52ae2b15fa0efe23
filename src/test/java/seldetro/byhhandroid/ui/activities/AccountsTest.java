/*
 * Tests of the account screens, driven from the main screen's side menu: adding accounts through a
 * dialog, deleting them in edit mode, switching to another account, logging out from the account
 * list or one's own profile, and leaving from the login screen. Each outcome is checked in up to
 * three places: the list's rows, the "account" string in the "accounts" SharedPreferences, and the
 * server store's record of the last user a request came from. assertLoggedOut bundles every logout
 * check and needs the cookie header captured before logging out.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.background.GetMyActivityService;

/** Saved accounts, switching between them, logging out and leaving the app. */
public class AccountsTest extends AppTestCase {

    /** Taps a side menu entry: 6 游戏, 7 设置. */
    static void openPage(MainActivity main, int position) {
        // The menu is opened first so its list is shown before an entry is clicked by position.
        main.findViewById(R.id.btn_show_slideMenu).performClick();
        shadowOf((ListView) main.findViewById(R.id.lv_menu)).performItemClick(position);
        waitFor(() -> true);
    }

    private static ManageAccountActivity manageAccounts(MainActivity main) {
        openPage(main, 7);
        main.findViewById(R.id.btn_account_management).performClick();
        return startNext(main, ManageAccountActivity.class);
    }

    private static void addAccount(ManageAccountActivity manage, String account, String password) {
        manage.findViewById(R.id.btn_add_account).performClick();
        // The add button opens the dialog, so it is the latest one; the password goes into its
        // edt_remark field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_userid)).setText(account);
        ((TextView) dialog.findViewById(R.id.edt_remark)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * Only children currently laid out are searched, so null means the account is absent or not
     * yet drawn, which is why callers poll; children without tv_account, such as the footer, are
     * skipped.
     */
    private static View row(ListView list, String account) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_account);
            if (name != null && name.getText().toString().equals(account)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String savedAccounts(Activity activity) {
        // The whole stored string, or "" when none is saved; tests only check substrings, so its
        // format is not pinned down here.
        return activity.getSharedPreferences("accounts", 0).getString("account", "");
    }

    /** The user the server takes a request with this Cookie header for, or null. */
    private static String sessionUser(String cookie) throws IOException {
        // A plain GET carrying only the cookie; after it, the store's lastUser tells which user
        // the session resolved to, and null means the cookie no longer names one.
        HttpURLConnection c = (HttpURLConnection) new URL("http://bbs.whnet.edu.cn/cgi-bin/bbsfoot").openConnection();
        c.setRequestProperty("Cookie", cookie);
        c.getInputStream().close();
        return server().store().lastUser();
    }

    /**
     * Expects the screen to start LoginActivity with isForceToWaitUserInput set, the cookie header
     * to empty, isLogin to turn false, GetMyActivityService to be stopped, and the old cookie to
     * resolve to no user.
     */
    private static void assertLoggedOut(Activity from, String cookie) throws IOException {
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        LoginActivity login = startNext(from, LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("isForceToWaitUserInput", false));
        ByhhAndroidApplication app = ByhhAndroidApplication.acquire(login);
        assertTrue(waitFor(() -> app.loadCookiesHeader().isEmpty()));
        assertFalse(app.isLogin());
        assertEquals(GetMyActivityService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(sessionUser(cookie));
    }

    @Test
    public void addDeleteAndSwitchToAnotherAccount() {
        ManageAccountActivity manage = manageAccounts(loginAs("alice"));
        ListView list = (ListView) manage.findViewById(R.id.lv_account_list);
        addAccount(manage, "bob", "bob-pw");
        addAccount(manage, "carol", "carol-pw");
        // Both the first and the last added account must be drawn before rows are used.
        assertTrue(waitFor(() -> row(list, "alice") != null && row(list, "carol") != null));
        ImageView avatar = (ImageView) row(list, "bob").findViewById(R.id.iv_account_head);
        // The avatar loads later, so this waits until the row holds a bitmap 48 pixels wide.
        assertTrue(waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48));

        // The first click enters edit mode and shows the delete buttons; the second, at 完成, leaves
        // it.
        manage.findViewById(R.id.btn_edit_account).performClick();
        waitFor(() -> true);
        row(list, "carol").findViewById(R.id.btn_delete).performClick();
        manage.findViewById(R.id.btn_edit_account).performClick();
        waitFor(() -> true);
        assertNull(row(list, "carol"));
        assertFalse(savedAccounts(manage).contains("carol"));
        // Deleting one account must leave the other saved accounts, password included, untouched.
        assertTrue(savedAccounts(manage).contains("bob-pw"));
        // The list as a reopened screen reads it after 完成 (e.g. once the process was dropped):
        // no row is left in edit mode, and a tap on a row's icon deletes nothing.
        ListView reopened = (ListView) Robolectric.buildActivity(ManageAccountActivity.class).setup().get()
                .findViewById(R.id.lv_account_list);
        assertTrue(waitFor(() -> row(reopened, "bob") != null));
        View delete = row(reopened, "bob").findViewById(R.id.btn_delete);
        assertEquals(View.INVISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(() -> true);
        assertTrue(row(reopened, "bob") != null);

        // Added on the first screen after a second screen was built; the reopened list after the
        // switch must still show it.
        addAccount(manage, "dave", "dave-pw");

        // Clicking a row switches account: the screen finishes, MainActivity starts with that
        // user, and the server then sees requests from bob.
        shadowOf(list).performItemClick(list.getPositionForView(row(list, "bob")));
        assertTrue(waitFor(() -> manage.isFinishing()));
        MainActivity main = startNext(manage, MainActivity.class);
        assertEquals("bob", ((TextView) main.findViewById(R.id.tv_menu_user_name)).getText().toString());
        assertTrue(waitFor(() -> "bob".equals(server().store().lastUser())));
        // The account added on the screen before the switch is still listed when it opens again.
        ManageAccountActivity manageAgain = manageAccounts(main);
        ListView again = (ListView) manageAgain.findViewById(R.id.lv_account_list);
        assertTrue(waitFor(() -> row(again, "alice") != null && row(again, "dave") != null));
        // The account logged in with on the login screen can be switched back to.
        shadowOf(again).performItemClick(again.getPositionForView(row(again, "alice")));
        assertTrue(waitFor(() -> manageAgain.isFinishing()));
        MainActivity backToAlice = startNext(manageAgain, MainActivity.class);
        assertEquals("alice", ((TextView) backToAlice.findViewById(R.id.tv_menu_user_name)).getText().toString());
        assertTrue(waitFor(() -> "alice".equals(server().store().lastUser())));
    }

    @Test
    public void emptyAccountNameAndPickingTheFooterChangeNothing() {
        ManageAccountActivity manage = manageAccounts(loginAs("alice"));
        ListView list = (ListView) manage.findViewById(R.id.lv_account_list);
        String before = savedAccounts(manage);
        addAccount(manage, "", "bob-pw");
        // The empty name adds no row: apart from the footer only the logged-in account is listed.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        // The footer is no row: the D-pad selection never moves onto it, so it is never clicked
        // as one (a touch beside its buttons clicks no row, as they are focusable).
        list.requestFocus();
        // Two downs then centre, each as a down and up pair; with one row, a selection that could
        // reach the footer would have moved.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            manage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            manage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals(0, list.getSelectedItemPosition());
        waitFor(() -> true);
        manage.findViewById(R.id.btn_back).performClick();
        assertTrue(manage.isFinishing());
        // Neither the empty add nor the key presses changed the saved accounts.
        assertEquals(before, savedAccounts(manage));
    }

    @Test
    public void logoutFromTheAccountList() throws IOException {
        ManageAccountActivity manage = manageAccounts(loginAs("carol"));
        // Read before logging out, since the header is cleared afterwards and assertLoggedOut
        // needs the old value.
        String cookie = ByhhAndroidApplication.acquire(manage).loadCookiesHeader();
        manage.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLoggedOut(manage, cookie);
    }

    @Test
    public void logoutFromOnesOwnProfile() throws IOException {
        MainActivity main = loginAs("bob");
        String cookie = ByhhAndroidApplication.acquire(main).loadCookiesHeader();
        // The cookie is shown to resolve to the user first, so the later null proves the session
        // ended.
        assertEquals("bob", sessionUser(cookie));
        main.findViewById(R.id.ll_menu_user).performClick();
        UserInfoActivity profile = startNext(main, UserInfoActivity.class);
        assertTrue(waitFor(() -> ((TextView) profile.findViewById(R.id.tv_user_name)).getText().length() > 0));
        profile.findViewById(R.id.btn_login_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLoggedOut(profile, cookie);
        // Logging out from the profile also finishes the main screen below it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnTheLoginScreenFinishesEveryTrackedScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both halves of the back key are dispatched, as a key press delivers them.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            login.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(login.isFinishing());
        for (Activity a : ByhhAndroidApplication.acquire(login).getActivityList()) {
            assertTrue(a.isFinishing());
        }
    }
}
