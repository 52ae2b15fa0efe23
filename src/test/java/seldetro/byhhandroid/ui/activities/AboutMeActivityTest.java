/*
 * Walks from the main screen's settings page to the About screen and on to its guide and
 * introduction, building each screen from the intent the previous click started. The guide reached
 * this way must close on its last page without starting another screen, leaving About open.
 */
package seldetro.byhhandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.R;

public class AboutMeActivityTest extends AppTestCase {

    @Test
    public void aboutShowsTheVersionTheGuideAgainAndTheIntroduction() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("userName", "alice")).setup().get();
        // Side menu entry 7 is the settings page, as AccountsTest.openPage documents.
        AccountsTest.openPage(main, 7);
        main.findViewById(R.id.btn_about).performClick();
        AboutMeActivity about = startNext(main, AboutMeActivity.class);
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.btn_goto_guide).performClick();
        GuideActivity guide = startNext(about, GuideActivity.class);
        // The guide is started with place "guide"; with it, the button on its last page (index 2)
        // is expected to only finish the guide.
        assertEquals("guide", guide.getIntent().getStringExtra("place"));
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        waitFor(() -> true);
        guide.findViewById(R.id.btn_guide).performClick();
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(about.isFinishing());

        about.findViewById(R.id.btn_introduce).performClick();
        AboutMeIntroduceActivity intro = startNext(about, AboutMeIntroduceActivity.class);
        // The content frame's first child is the inflated layout, whose second child is expected
        // to be the introduction text.
        ViewGroup page = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) page.getChildAt(1)).getText().toString().contains("论坛"));
        intro.findViewById(R.id.btn_back).performClick();
        assertTrue(intro.isFinishing());
    }
}
