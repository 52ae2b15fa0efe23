/*
 * Base activity whose subclasses close on a rightward fling: every touch passes through a
 * GestureDetector before normal dispatch.
 */
package seldetro.byhhandroid.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base of the inner screens: a swipe to the right goes back.
 */
public class SwipeActivity extends Activity {

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The swipe must travel right by more than a third of the window width and drift
                // vertically less than half as far. On a 1080 px wide window that means over 360
                // px across, so a swipe of 400 across and 150 down finishes the activity.
                if (e1 != null && e2.getX() - e1.getX() > getWindow().getDecorView().getWidth() / 3
                        && Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX()) / 2) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An event the detector reports as handled never reaches the views.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
