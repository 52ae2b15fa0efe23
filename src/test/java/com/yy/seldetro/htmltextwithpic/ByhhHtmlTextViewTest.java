/*
 * Checks how an article body shows picture addresses. The test uploads an image, takes its address
 * from the reply, posts an article with a smiley and that address, and opens it. Both become
 * ImageSpans, and tapping the loaded picture starts the photo viewer with a one-photo web list.
 * After auto-show is turned off in the settings, reopening the article gives a plain link instead.
 * The helpers find the body of the first list row, look up an image span by its source and tap at
 * a span's position.
 */
package com.yy.seldetro.htmltextwithpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static seldetro.byhhandroid.Forum.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.ui.ViewPhoto.ViewPhotoActivity;
import seldetro.byhhandroid.ui.activities.ViewPostActivity;
import seldetro.byhhandroid.uploadImage.UploadImageRequest;
import seldetro.byhhandroid.utils.SettingInfoManager;

public class ByhhHtmlTextViewTest extends AppTestCase {

    private static ByhhHtmlTextView body(ViewPostActivity a) {
        ListView list = a.findViewById(R.id.lv_view_post);
        // The first row of the post list holds the article body.
        return list.getChildAt(0).findViewById(R.id.tv_article_detail);
    }

    private static ImageSpan image(ByhhHtmlTextView view, String source) {
        Spanned text = (Spanned) view.getText();
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            if (span.getSource().equals(source)) {
                return span;
            }
        }
        return null;
    }

    private static void tap(ByhhHtmlTextView view, ImageSpan span) {
        int offset = ((Spanned) view.getText()).getSpanStart(span);
        Layout layout = view.getLayout();
        // Screen coordinates of the span's first character: the text's padding plus its position
        // in the layout, moved one pixel inward so the touch lands on the image.
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
        float y = view.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(offset)) + 1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms later at the same point make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pictureUrlsShowAsImagesThatOpenTheViewerOrAsLinksWhenAutoShowIsOff() throws Exception {
        login("alice");
        // A one-element array, so the lambda can store the reply.
        String[] reply = {null};
        UploadImageRequest.uploadImg(RuntimeEnvironment.getApplication(), "Test", picture("inpost.png"), r -> reply[0] = r);
        assertTrue(waitFor(() -> reply[0] != null));
        // The upload reply wraps the picture address in a blue font tag.
        Matcher m = Pattern.compile("<font color=blue>(.*?)</font>").matcher(reply[0]);
        assertTrue(reply[0], m.find());
        String url = m.group(1);
        // The nano time keeps the title unique between runs.
        String file = post("看图" + System.nanoTime(), "看图[smile]\n" + url, null);

        ViewPostActivity a = open(file);
        ByhhHtmlTextView view = body(a);
        assertTrue(image(view, "smile") != null);
        ImageSpan picture = image(view, url);
        // Waits until the picture has loaded, so the tap hits a real image.
        assertTrue(waitFor(() -> picture.getDrawable().getCurrent() instanceof BitmapDrawable));
        tap(view, picture);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.seldetro.byhh.ViewPicture", intent.getAction());
        assertEquals(ViewPhotoActivity.class.getName(),
                a.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Bundle photos = intent.getBundleExtra("photoList");
        // The bundle has the form ViewPhotoActivity reads: the single address, the web type and
        // start position 0.
        assertEquals(List.of(url), photos.getStringArrayList("photoList"));
        assertEquals("netPhoto", photos.getString("photoType"));
        assertEquals(0, photos.getInt("initPosition"));

        new SettingInfoManager(a).setIsAutoShowPicture(false);
        // Reopened after the setting change, so the body is built again.
        view = body(open(file));
        assertEquals(null, image(view, url));
        Spanned text = (Spanned) view.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals(url, links[0].getURL());
    }
}
