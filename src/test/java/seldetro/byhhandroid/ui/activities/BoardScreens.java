package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.beans.BoardItemEntity;
import seldetro.byhhandroid.datacache.BoardListCache;

/** Shared by the tests of the home page and the board screens. */
public abstract class BoardScreens extends AppTestCase {

    /**
     * The text of the TextView with that id under the view; the id must name a TextView or the
     * cast fails.
     */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The drawable a row's star shows. */
    protected static int star(View row, int id) {
        // The resource id the shown drawable was built from, so a test can tell which star icon a
        // row has.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The intent of the next screen the activity started, which must be of the given class. */
    protected static Intent next(Activity from, Class<?> expected) {
        // Taking the intent removes it from the activity's started list, so a second call sees the
        // screen started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static List<String> cachedBookmarks(Context context) {
        List<String> names = new ArrayList<>();
        // Reads the local bookmark cache, not the server, so it shows what the app itself now
        // holds.
        for (BoardItemEntity board : BoardListCache.getBookmarkedBoardList(context)) names.add(board.getBoardName());
        return names;
    }

    /** The text a list draws over its rows: the refresh header's message. */
    protected static String shown(View list) {
        StringBuilder texts = new StringBuilder();
        // Only the drawText(String, float, float, Paint) overload is recorded; text drawn through
        // other overloads is left out.
        list.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.append(text);
            }
        });
        return texts.toString();
    }

    /** Runs the steps with the forum unreachable: the proxy pointed at a closed port. */
    protected static void offline(Runnable steps) {
        String port = System.getProperty("http.proxyPort");
        // Port 0 takes any free port; closing the socket at the end of this block leaves nothing
        // listening there, so connections through the proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            steps.run();
        } finally {
            // Puts the earlier port back even when the steps fail, so later tests reach the forum
            // again.
            System.setProperty("http.proxyPort", port);
        }
    }

    /** The position of the row showing the text. */
    protected static int position(ListView list, String shown) {
        // Each row is built fresh with no view to reuse, so rows scrolled out of sight are
        // searched too; the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(shown)) return i;
        }
        throw new AssertionError(shown + " is not in the list");
    }

    protected static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        // Depth first: a view's own text comes before its children's, in child order.
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }
}
