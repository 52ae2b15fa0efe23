package seldetro.byhhandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static seldetro.byhhandroid.AppTestCase.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import seldetro.byhhandroid.network.request.PostRequest;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.activities.ViewPostActivity;

/** What the thread and editor tests do as a user would: log in, post, open a thread, pick pictures and emoticons. */
public final class Forum {


    /** Posts on Test through the app's PostRequest (a reply when reFile is given); returns the new file. */
    public static String post(String title, String text, String reFile) {
        Map<String, String> params = new HashMap<>();
        // The board is always Test.
        params.put("board", "Test");
        params.put("title", title);
        params.put("text", text);
        if (reFile != null) {
            params.put("file", reFile);
        }
        // Set on any reply, error or not, unlike await, which fails on an error.
        boolean[] done = {false};
        PostRequest.execute(RuntimeEnvironment.getApplication(), RequestType.POST_NEW_ARTICLE, params, (r, e) -> done[0] = true);
        assertTrue(waitFor(() -> done[0]));
        // Assumes the new post is appended last on the board; an empty board throws here.
        List<forum.server.Store.Post> posts = AppTestCase.server().store().posts("Test");
        return posts.get(posts.size() - 1).file;
    }

    /** Opens a thread of Test and waits for it or for the error dialog. */
    public static ViewPostActivity open(String file) {
        ViewPostActivity a = Robolectric.buildActivity(ViewPostActivity.class,
                new Intent().putExtra("boardName", "Test").putExtra("fileName", file)).setup().get();
        ListView list = a.findViewById(R.id.lv_view_post);
        // More than one row means the thread loaded; either outcome ends the wait, and the caller
        // checks which one happened.
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 1 || ShadowDialog.getLatestDialog() instanceof AlertDialog));
        return a;
    }

    /** A picture file in the public Pictures folder: a PNG, or an empty file for other names. */
    public static String picture(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        // Only names ending in ".png" get real content, a black 40 by 30 image; any other name
        // gives an empty file, and an existing one is left as it is.
        if (name.endsWith(".png")) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            file.createNewFile();
        }
        return file.getPath();
    }

    /** Presses the editor's picture button and answers the picker it opens with these files. */
    public static void pick(Activity editor, String... paths) {
        editor.findViewById(R.id.btn_insert_image).performClick();
        // The click must open the picker for a result, otherwise this throws a
        // NullPointerException.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", picker.getComponent().getClassName());
        // The picker answers under "select_result", and the paths keep their given order.
        Intent result = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(paths)));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** Opens the emoticon panel, swipes to the second page and taps its fourth emoticon; returns "[name]". */
    public static String emoticon(Activity editor) {
        editor.findViewById(R.id.btn_insert_emotion).performClick();
        ViewPager pager = editor.findViewById(R.id.vp_emotions);
        pager.setCurrentItem(1);
        // Idles the looper once so the pager lays out its pages.
        waitFor(() -> true);
        // The pager's children need not follow page order, so the second page is found by its
        // first item; child 0 is the fallback.
        GridView page = (GridView) pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (grid.getAdapter().getItem(0).equals(seldetro.byhhandroid.utils.EmotionData.getEmotionData_2().get(0))) {
                page = grid;
            }
        }
        // Position 3 is the fourth emoticon; the same value serves as its id.
        page.performItemClick(page.getChildAt(3), 3, 3);
        // Returns the resource entry name of the item's "image_item" in brackets.
        return "[" + editor.getResources().getResourceEntryName((int) ((Map<?, ?>) page.getItemAtPosition(3)).get("image_item")) + "]";
    }
}
