/*
 * Robolectric tests of the photo viewer, reached two ways: built straight from an Intent whose
 * "photoList" extra is a Bundle holding the URL list, photo type and start index, or started by
 * the post editor's image strip. The second test runs in a set order: the editor starts the viewer
 * for a result, the captured intent builds the viewer, a photo is deleted there, and the viewer's
 * result is handed back to the editor with receiveResult so the strip shrinks.
 */
package seldetro.byhhandroid.ui.ViewPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static seldetro.byhhandroid.Forum.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.ui.activities.PostArticleActivity;

public class ViewPhotoActivityTest extends AppTestCase {

    /**
     * Reads the viewer's position counter, shown as "current/total" with a one-based current
     * index.
     */
    private static String position(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.tv_photo_position)).getText().toString();
    }

    @Test
    public void netPhotosShowOneAtATimeFromTheInitialPosition() {
        Bundle photos = new Bundle();
        // putStringArrayList takes an ArrayList, so the immutable List.of result is copied into
        // one.
        photos.putStringArrayList("photoList", new ArrayList<>(List.of("http://bbs.whnet.edu.cn/upload/Test/a.jpg",
                "http://bbs.whnet.edu.cn/upload/Test/b.jpg", "http://bbs.whnet.edu.cn/upload/Test/c.jpg")));
        photos.putString("photoType", "netPhoto");
        // initPosition is zero-based: 1 selects the second of three URLs, so the pager sits on
        // item 1 and the counter reads "2/3".
        photos.putInt("initPosition", 1);
        ViewPhotoActivity viewer = Robolectric.buildActivity(ViewPhotoActivity.class,
                new Intent("com.seldetro.byhh.ViewPicture").putExtra("photoList", photos)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.vp_photo);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", position(viewer));
        // With photoType "netPhoto" the delete button is hidden; only the editor path below
        // expects it to work.
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_delete_photo).getVisibility());
        // Moving the pager to index 2 must update the counter to "3/3", which checks that it
        // follows page changes and not only the start index.
        pager.setCurrentItem(2);
        assertEquals("3/3", position(viewer));
    }

    @Test
    public void aNativePhotoDroppedInTheViewerLeavesTheEditor() throws Exception {
        PostArticleActivity editor = Robolectric.buildActivity(PostArticleActivity.class,
                new Intent().putExtra("postType", "发表文章").putExtra("boardName", "Test")).setup().get();
        String kept = picture("kept.png");
        // Two pictures are picked, yet the strip's adapter reports three entries, one beyond the
        // pictures.
        pick(editor, picture("dropped.png"), kept);
        GridView strip = editor.findViewById(R.id.layout_image);
        assertEquals(3, strip.getAdapter().getCount());

        // Robolectric starts no activity itself, so the intent the strip click queued is taken and
        // used to build the viewer by hand.
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        Intent view = shadowOf(editor).getNextStartedActivityForResult().intent;
        ViewPhotoActivity viewer = Robolectric.buildActivity(ViewPhotoActivity.class, view).setup().get();
        assertEquals("1/2", position(viewer));
        // Deleting the shown photo leaves one of the two, so the counter drops from "1/2" to
        // "1/1".
        viewer.findViewById(R.id.btn_delete_photo).performClick();
        assertEquals("1/1", position(viewer));
        viewer.findViewById(R.id.btn_back).performClick();

        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(List.of(kept), result.getBundleExtra("photoList").getStringArrayList("photoList"));
        // The original request intent is passed with the result so the editor matches it to its
        // own request; the strip then falls from 3 entries to 2.
        shadowOf(editor).receiveResult(view, Activity.RESULT_OK, result);
        assertEquals(2, strip.getAdapter().getCount());
    }
}
