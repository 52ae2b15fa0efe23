/*
 * Checks the app's update prompt against the version the forum server reports. From the About
 * screen, a newer version brings a dialog whose positive button opens the download URL, and an
 * older one brings a "latest" toast. At main-screen start the check runs only while auto-check is
 * on, and it stays silent unless a newer version exists. An unreachable service only logs a
 * failure. Progress is seen through the "checkVersion" log tag and Robolectric's latest dialog and
 * toast.
 */
package seldetro.byhhandroid.Version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.squareup.okhttp.ConnectionPool;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.ui.activities.AboutMeActivity;
import seldetro.byhhandroid.ui.activities.MainActivity;
import seldetro.byhhandroid.utils.SettingInfoManager;

public class MyVersionCheckCallBackTest extends AppTestCase {

    private static final String UPDATE_URL = "http://forum.example/download/app-1.0.2.apk";

    /**
     * Tests lower the server's version with setVersion, so this puts back the values the first
     * test expects: 1.0.2 with its two-line changelog.
     */
    @After
    public void restoreTheSeedVersion() {
        server().store().setVersion(3, "1.0.2", "修复若干问题\n新增夜间模式", UPDATE_URL);
    }

    private static AboutMeActivity checkFromAbout() {
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        about.findViewById(R.id.btn_update).performClick();
        return about;
    }

    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("userName", "alice")).setup().get();
    }

    /**
     * Counts this test's log lines under the tag whose message starts with the prefix, such as
     * onStart, onFinish or "fail: ".
     */
    private static long logged(String prefix) {
        return ShadowLog.getLogsForTag("checkVersion").stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    @Test
    public void aboutOffersANewerVersionAndSaysWhenTheAppIsLatest() {
        AboutMeActivity about = checkFromAbout();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 是否更新？", shadowOf(dialog).getTitle().toString());
        assertEquals("当前版本：1.0.0\n最新版本：1.0.2\n更新日志：\n修复若干问题\n新增夜间模式",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With a condition that is already true, waitFor idles the main looper once and returns,
        // letting the click's posted work run.
        waitFor(() -> true);
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(UPDATE_URL, download.getDataString());

        server().store().setVersion(1, "1.0", "", UPDATE_URL);
        checkFromAbout();
        assertTrue(waitFor(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast())));
        // The second check raised no new dialog: the latest one is still the update prompt from
        // above.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mainScreenChecksAtStartWhenAutoCheckIsOnAndSpeaksOnlyOfANewerVersion() {
        server().store().setVersion(1, "1.0", "", UPDATE_URL);
        MainActivity main = startMain();
        // One onFinish means the check completed; with the server at 1.0 it neither prompts nor
        // says the app is the latest.
        assertTrue(waitFor(() -> logged("onFinish") == 1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ShadowToast.showedToast("当前已是最新版本！"));

        restoreTheSeedVersion();
        startMain();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("发现新版本 是否更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Turns auto-check off through the shared settings; the third main screen then starts no
        // check, so onStart stays at 2 from the first two screens.
        new SettingInfoManager(main).setIsAutoCheckUpdate(false);
        startMain();
        waitFor(() -> true);
        assertEquals(2, logged("onStart"));
    }

    @Test
    public void unreachableUpdateServiceFailsAndShowsNothing() throws IOException {
        String port = System.getProperty("http.proxyPort");
        // Binds a free port and closes it at once, so the proxy now points at a port with no
        // listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // Drops OkHttp's pooled connections, so the check opens a new connection through the
        // changed proxy port instead of reusing one to the forum server.
        ConnectionPool.getDefault().evictAll();
        try {
            checkFromAbout();
            assertTrue(waitFor(() -> logged("onFinish") == 1));
            assertEquals(1, logged("fail: "));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertNull(ShadowToast.getLatestToast());
        } finally {
            // Restores the proxy port so later tests reach the forum server again.
            System.setProperty("http.proxyPort", port);
        }
    }
}
