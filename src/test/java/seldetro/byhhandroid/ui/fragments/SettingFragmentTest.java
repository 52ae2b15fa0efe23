/*
 * Opens the settings page as alice from the slide menu and checks the seven switches' defaults,
 * then flips each one and changes two choosers. SettingInfoManager must read the new values, and a
 * second MainActivity must show them. openSettings holds the store's lock while building the
 * screen, so the home page's late bookmark reply cannot overwrite the settings page, and it then
 * waits for that reply to be cached.
 */
package seldetro.byhhandroid.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.datacache.ACache;
import seldetro.byhhandroid.ui.activities.MainActivity;
import seldetro.byhhandroid.utils.SettingInfoManager;

public class SettingFragmentTest extends AppTestCase {

    /**
     * The order must match defaults in the test, one entry per switch.
     */
    private static final int[] SWITCHES = {R.id.tgBtn_show_picture, R.id.tgBtn_show_only_unread,
            R.id.tgBtn_auto_update, R.id.btn_remind_news, R.id.btn_remind_mails, R.id.btn_vibrate_remind,
            R.id.btn_voice_remind};

    private static MainActivity openSettings() {
        MainActivity main;
        // The server answers nothing while its store is held: the home page's bookmarks reach
        // it only after the menu has replaced it.
        synchronized (server().store()) {
            main = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("userName", "alice")).setup().get();
            main.findViewById(R.id.btn_show_slideMenu).performClick();
            // Menu position 7 opens the settings page.
            shadowOf((ListView) main.findViewById(R.id.lv_menu)).performItemClick(7);
        }
        // The bookmark entry in the allGroup cache shows the held-back home page reply has
        // arrived, so it cannot disturb the test later.
        assertTrue(waitFor(() -> ACache.get(main, "allGroup").getAsString("bookmark") != null));
        return main;
    }

    private static void choose(MainActivity main, int chooser, int item) {
        main.findViewById(chooser).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        waitFor(() -> true);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesAndChoosersShowAndSaveTheSettings() {
        MainActivity main = openSettings();
        // Each switch is clicked once, so afterwards every one must read the opposite of its
        // default.
        boolean[] defaults = {true, false, true, true, true, true, true};
        for (int i = 0; i < SWITCHES.length; i++) {
            CompoundButton button = (CompoundButton) main.findViewById(SWITCHES[i]);
            assertEquals(defaults[i], button.isChecked());
            button.performClick();
        }
        assertEquals("30秒", text(main, R.id.tv_time_interval));
        assertEquals("中", text(main, R.id.tv_upload_quality));
        // Item 2 of each chooser gives "15分钟" and "低", both saved as index 2.
        choose(main, R.id.btn_time_interval, 2);
        choose(main, R.id.btn_upload_quality, 2);
        assertEquals("15分钟", text(main, R.id.tv_time_interval));
        assertEquals("低", text(main, R.id.tv_upload_quality));

        // What the polling service, the picture upload and the pages read.
        SettingInfoManager saved = new SettingInfoManager(main);
        assertEquals(2, saved.getTimeInterval());
        assertEquals(2, saved.getUploadPictureQuality());
        assertFalse(saved.isAutoShowPicture());
        assertTrue(saved.isOnlyShowUnread());
        assertFalse(saved.isAutoCheckUpdate());
        assertFalse(saved.isRemindNewsOn() || saved.isRemindMailsOn() || saved.isVibrateOn() || saved.isVoiceOn());

        // A new MainActivity shows only what was saved, so the switches and texts prove the
        // settings persisted.
        MainActivity again = openSettings();
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(!defaults[i], ((CompoundButton) again.findViewById(SWITCHES[i])).isChecked());
        }
        assertEquals("15分钟", text(again, R.id.tv_time_interval));
        assertEquals("低", text(again, R.id.tv_upload_quality));
    }
}
