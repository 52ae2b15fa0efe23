/*
 * The profile loads asynchronously, so open() waits until the nickname field fills before a test
 * reads anything. Tests that read or change users in the shared Store hold its monitor while doing
 * so. Another user's profile and one's own show different buttons, and each test checks which ones
 * are visible. The avatar test follows the full chain: the picker result, the crop intent, the
 * crop output file, the upload, and the reload in both the profile and the main menu.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import forum.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;

/** A user's profile: its fields, its buttons, adding the user as a friend, and one's own avatar. */
public class UserInfoActivityTest extends AppTestCase {

    @Test
    public void anotherUsersProfileShowsTheFieldsAndOffersMailAndFriend() {
        login("alice");
        UserInfoActivity profile = open("bob");
        Store store = server().store();
        synchronized (store) {
            Map<String, String> info = store.user("bob").info;
            // Expected texts in the profile's format: most numbers are followed by a rank in
            // parentheses. The article count is computed from the posts store.posts(null) returns,
            // filtered to bob, so it stays right after other tests post.
            String[] shown = {info.get("nick"), "男", "狮子座", "普通网友",
                    store.posts(null).stream().filter(p -> p.author.equals("bob")).count() + " (一般)", "200 (新手)",
                    "1 (铜牌)", "5 (清贫)", "300 (初级站友)", "365", info.get("numlogins") + " (" + info.get("lastlogin") + ")",
                    "喜欢爬山。"};
            // Listed in the same order as shown; the loop pairs each id with the string at its
            // index.
            int[] ids = {R.id.tv_user_nickname, R.id.tv_user_sex, R.id.tv_user_constellation, R.id.tv_user_duty,
                    R.id.tv_user_article, R.id.tv_user_net_age, R.id.tv_user_medal, R.id.tv_user_money, R.id.tv_user_exp,
                    R.id.tv_user_life, R.id.tv_user_login_times, R.id.tv_user_explanation};
            for (int i = 0; i < ids.length; i++) {
                assertEquals(shown[i], text(profile, ids[i]));
            }
        }
        // For another user, logout is hidden and add-friend shown; on one's own profile these flip
        // and the mail button is hidden too.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.btn_login_out).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_add_friends).getVisibility());
        profile.findViewById(R.id.btn_send_msg).performClick();
        Intent mail = shadowOf(profile).getNextStartedActivity();
        assertEquals(PostArticleActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("发送信件", mail.getStringExtra("postType"));
        // The mail button opens the editor in mail mode, addressed to the profile's user.
        assertEquals("bob", mail.getStringExtra("userName"));

        UserInfoActivity own = open("alice");
        assertEquals(View.VISIBLE, own.findViewById(R.id.btn_login_out).getVisibility());
        assertEquals(View.INVISIBLE, own.findViewById(R.id.btn_send_msg).getVisibility());
        assertEquals(View.INVISIBLE, own.findViewById(R.id.btn_add_friends).getVisibility());
    }

    @Test
    public void addFriendFromTheProfileWithTheUserIdLocked() {
        Store store = server().store();
        synchronized (store) {
            // Removing carol first makes the add a new request on every run, whatever earlier
            // tests stored.
            store.user("alice").friends.remove("carol");
        }
        login("alice");
        UserInfoActivity profile = open("carol");
        profile.findViewById(R.id.btn_add_friends).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText userId = (EditText) dialog.findViewById(R.id.edt_userid);
        assertEquals("carol", userId.getText().toString());
        // The dialog fills in the profile's user id and disables the field, so only the remark can
        // change.
        assertFalse(userId.isEnabled());
        ((EditText) dialog.findViewById(R.id.edt_remark)).setText("室友");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> "添加好友请求已发送".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (store) {
            // The store keeps the remark as the value of the friend entry.
            assertEquals("室友", store.user("alice").friends.get("carol"));
        }
    }

    @Test
    public void anUnknownUserShowsTheServersErrorAndCloses() {
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, intent("nobody")).setup().get();
        // No login here; the profile reports the server's error in an AlertDialog once the load
        // fails.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("用户不存在", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(profile.isFinishing());

        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class, intent("nobody")).setup().get();
        // getLatestDialog still returns the first dialog, so the wait also requires a new one.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != dialog));
        // The back button also closes the screen without answering the dialog.
        again.findViewById(R.id.btn_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void myAvatarIsPickedCroppedUploadedAndReloaded() throws Exception {
        login("alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("userName", "alice")).setup().get();
        main.findViewById(R.id.ll_menu_user).performClick();
        // peek leaves the intent queued for startNext, and the kept copy is used later to hand the
        // result back to main.
        Intent profileIntent = shadowOf(main).peekNextStartedActivity();
        UserInfoActivity profile = startNext(main, UserInfoActivity.class);
        // Before the upload the head shows a 48-wide bitmap, so a later width of 130 proves the
        // new avatar was loaded.
        assertTrue(shows(profile.findViewById(R.id.iv_user_head), 48)); // the stand-in's avatar for users without one

        profile.findViewById(R.id.iv_user_head).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(0, pick.getIntExtra("select_count_mode", -1));
        // The picker answers with a single path under select_result; the profile then asks for a
        // crop.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(List.of("/sdcard/DCIM/me.jpg"))));

        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] cropped = jpeg(130);
        // The crop intent names its output file through EXTRA_OUTPUT; the test writes the cropped
        // JPEG there, as a crop app would, and reports OK.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), cropped);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);

        // The profile sets RESULT_OK only after the upload completes.
        assertTrue(waitFor(() -> shadowOf(profile).getResultCode() == Activity.RESULT_OK));
        Store store = server().store();
        synchronized (store) {
            // Byte-for-byte equality shows the server stored the cropped file exactly as written.
            assertArrayEquals(cropped, store.user("alice").avatar);
        }
        assertTrue(shows(profile.findViewById(R.id.iv_user_head), 130));
        // Handing the result to main makes its menu reload the head, which should then be 130 wide
        // too.
        shadowOf(main).receiveResult(profileIntent, Activity.RESULT_OK, null);
        assertTrue(shows(main.findViewById(R.id.iv_menu_user_head), 130));
    }

    private static UserInfoActivity open(String user) {
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, intent(user)).setup().get();
        // The nickname fills only after the profile's data arrives.
        assertTrue(waitFor(() -> !text(profile, R.id.tv_user_nickname).isEmpty()));
        return profile;
    }

    private static Intent intent(String user) {
        return new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("userName", user);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the image comes to show a bitmap this wide; Volley hands images over 100 ms late. */
    private static boolean shows(View image, int width) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable d = ((ImageView) image).getDrawable();
            // Only a BitmapDrawable counts, so a head that still shows a drawable of another type
            // keeps the wait polling.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
        });
    }

    private static byte[] jpeg(int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // A pixel colour from nanoTime, masked to 24 RGB bits, makes each call's bytes differ, so
        // the array check cannot match an avatar from an earlier run.
        image.setRGB(1, 1, (int) System.nanoTime() & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
