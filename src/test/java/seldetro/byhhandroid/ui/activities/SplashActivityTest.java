/*
 * Starts SplashActivity and checks which screen it opens next. The choice depends on two
 * preference files: "my_pref", whose guide_activity flag marks that the guide has been seen, and
 * ConstantsData.DB_PER, which holds saved login data. route() moves the main looper's clock
 * forward until the splash starts an activity, then returns that intent for the test to inspect.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.utils.ConstantsData;

public class SplashActivityTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunGoesToGuide() {
        Intent next = route();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getStringExtra("place"));
        // A first run writes the same "false" flag that guided() sets, so the next start skips the
        // guide.
        assertEquals("false", context.getSharedPreferences("my_pref", 0).getString("guide_activity", ""));
    }

    @Test
    public void savedAutoLoginGoesToMainScreen() {
        guided();
        // Both flags are needed: with auto login and saved data set, the splash logs in with the
        // stored account before opening MainActivity, which isLogin confirms.
        context.getSharedPreferences(ConstantsData.DB_PER, 0).edit()
                .putBoolean(ConstantsData.K_BOOL_AUTO_LOGIN, true)
                .putBoolean(ConstantsData.K_BOOL_SAVED_LOGIN_DATA, true)
                .putString(ConstantsData.K_SAVED_ACCOUNT, "alice")
                .putString(ConstantsData.K_SAVED_PASSWORD, "alice-pw").commit();
        Intent next = route();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alice", next.getStringExtra("userName"));
        assertTrue(ByhhAndroidApplication.acquire(context).isLogin());
    }

    @Test
    public void nothingSavedGoesToLogin() {
        guided();
        Intent next = route();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // With nothing saved, the login screen is told to wait for the user to type.
        assertTrue(next.getBooleanExtra("isForceToWaitUserInput", false));
    }

    private void guided() {
        // Presets the flag a first run would write, so routing goes past the guide.
        context.getSharedPreferences("my_pref", 0).edit().putString("guide_activity", "false").commit();
    }

    /** Starts the splash and lets its clock run until it starts the next screen. */
    private static Intent route() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> {
            // The splash starts its next screen after a delay; each poll moves the paused main
            // looper 200 ms forward so the delayed task can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // getNextStartedActivity removes the intent from the queue, so the check on the next
            // poll sees only a newly started screen.
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        }));
        assertTrue(splash.isFinishing());
        return next[0];
    }
}
