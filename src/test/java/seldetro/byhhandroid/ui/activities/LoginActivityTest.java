/*
 * Tests the login screen against the test server. A correct password opens the main screen, and
 * later requests carry the session. A saved account is filled in and logs in. A wrong password
 * keeps the screen open with the server's message, and empty fields are refused without a request.
 * Each screen here is built with isForceToWaitUserInput, and press types into the two fields and
 * presses login.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;

public class LoginActivityTest extends AppTestCase {

    /** The login screen as the splash opens it, with the fields typed in and login pressed. */
    private static LoginActivity login(String account, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // press types into them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isForceToWaitUserInput", true)).setup().get();
        press(login, account, password);
        return login;
    }

    /**
     * Kept apart from login so a test can retype and press again on the same screen, as
     * emptyFieldsAreRefusedBeforeAnyRequest does.
     */
    private static void press(LoginActivity login, String account, String password) {
        ((TextView) login.findViewById(R.id.edt_account)).setText(account);
        ((TextView) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void aliceReachesMainScreenAndTheNextRequestCarriesHerSession() {
        LoginActivity login = login("alice", "alice-pw");
        // peekNextStartedActivity leaves the started intent in place, so startNext can still take
        // it on the next line.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        MainActivity main = startNext(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("alice", ((TextView) main.findViewById(R.id.tv_menu_user_name)).getText().toString());
        // The login itself carries no session; the main screen's first page asks for alice's bookmarks.
        assertTrue(waitFor(() -> "alice".equals(server().store().lastUser())));
    }

    @Test
    public void theRememberedAccountIsFilledInAndGetsItsUserIdOnLogin() {
        // The saved-login flag and credentials are written before the screen is built, so the
        // fields are already filled and login is pressed without typing.
        RuntimeEnvironment.getApplication().getSharedPreferences("DB_PER", 0).edit()
                .putBoolean("K_BOOL_SAVED_LOGIN_DATA", true).putString("K_SAVED_ACCOUNT", "alice")
                .putString("K_SAVED_PASSWORD", "alice-pw").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isForceToWaitUserInput", true)).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        // The user id is read from the login manager after the next screen has started, not from
        // the saved preferences, which hold only account and password.
        assertEquals("alice", ByhhAndroidApplication.acquire(login).getLoginManager().userInfo().getUserId());
        // The saved password must come through the login unchanged.
        assertEquals("alice-pw", login.getSharedPreferences("DB_PER", 0).getString("K_SAVED_PASSWORD", null));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        LoginActivity login = login("alice", "wrong");
        // The error toast follows the server's answer, so it is waited for rather than read at
        // once.
        assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // getNextStartedActivity returns null because no intent was queued.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LoginActivity login = login("", "alice-pw");
        // Read at once without waitFor, because the empty account is rejected on the click itself.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        // The same screen now has an account but no password, so the second check is the one that
        // fires.
        press(login, "alice", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // A login that goes out shows its progress dialog first.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
