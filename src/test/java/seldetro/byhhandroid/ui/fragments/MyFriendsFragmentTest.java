/*
 * Adds sysop to carol's friends directly in the Store, logs in as carol and opens 我的朋友. It checks
 * the row, that a click opens sysop's profile, and that a long press confirmed with the dialog's
 * positive button removes the friend from both the Store and the list.
 */
package seldetro.byhhandroid.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import forum.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.ui.activities.MainActivity;
import seldetro.byhhandroid.ui.activities.UserInfoActivity;
import seldetro.byhhandroid.utils.ConstantsData;

/** 我的朋友: the friends by name; a row opens the profile, a long press deletes the friend. */
public class MyFriendsFragmentTest extends AppTestCase {

    @Test
    public void rowOpensTheProfileAndLongPressDeletesTheFriend() {
        Store store = server().store();
        // The store is changed under its lock, the same lock the server holds while answering.
        synchronized (store) {
            store.user("carol").friends.put("sysop", "站长");
        }
        login("carol");
        MainActivity main = MyMailsFragmentTest.open("carol", ConstantsData.MYFRIENDS);
        ListView list = main.findViewById(R.id.lv_friends_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == store.friends("carol").size()));
        // The row position comes from the Store's friend order, which the list is expected to
        // follow.
        int row = store.friends("carol").indexOf("sysop");
        assertEquals("sysop", MyMailsFragmentTest.row(list, row, R.id.tv_friend_name));

        // The listener is called directly with a null view; only the position decides which friend
        // opens.
        list.getOnItemClickListener().onItemClick(list, null, row, 0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("sysop", profile.getStringExtra("userName"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the Store and the list must lose the friend, and the list length must match the
        // Store again.
        assertTrue(waitFor(() -> !store.friends("carol").contains("sysop")
                && list.getAdapter().getCount() == store.friends("carol").size()));
    }
}
