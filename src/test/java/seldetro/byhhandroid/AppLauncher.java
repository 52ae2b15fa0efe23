/*
 * Drives the app from its splash screen and prints the port of the forum server that the JVM's
 * HTTP proxy points at. For each screen it reaches, it prints the visible texts. It then runs the
 * main looper until that screen starts another activity, and builds that activity next. The walk
 * stops after ten screens, or when a screen starts nothing.
 */
package seldetro.byhhandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import seldetro.byhhandroid.ui.activities.SplashActivity;

/**
 * The start command's host (README): runs the launcher activity against the stand-in server,
 * lets it route, and prints each screen it reaches. Not part of the test run.
 */
public class AppLauncher extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("forum stand-in on port " + server().getPort());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screens = 0; screens < 10 && activity != null; screens++) {
            print(activity);
            Intent next = null;
            // Up to 100 rounds of 100 ms of looper time plus 20 ms of real sleep, so replies from
            // network threads can arrive; that is about 2 s of wall time before the walk gives up
            // on this screen.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // A null intent, or one without a component, ends the walk; otherwise the named class
            // is loaded and must be an Activity subclass.
            activity = next == null || next.getComponent() == null ? null : Robolectric
                    .buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Returning here skips the whole subtree under an invisible or gone view, not just the
        // view itself.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts print as well; empty texts are
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
