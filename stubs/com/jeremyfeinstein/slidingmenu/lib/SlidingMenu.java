/*
 * Stand-in for the SlidingMenu library, which no registry here serves: a side menu behind the
 * activity's content that a swipe to the right or toggle() reveals. Only what the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Only a swipe from the left edge opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A swipe anywhere opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout content;
    private final int menuWidth;
    private final int margin;
    private final int touchSlop;
    private View menu;
    /**
     * Fullscreen is the default in this stub, while the library's SlidingMenu starts in
     * TOUCHMODE_MARGIN unless a layout attribute sets another mode.
     */
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private boolean menuShowing;
    private float downX;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        menuWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75f);
        margin = (int) (getResources().getDisplayMetrics().density * 32);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        if (this.menu != null) {
            removeView(this.menu);
        }
        this.menu = menu;
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        addView(menu, 0, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT));
    }

    /** Moves the activity's content above the menu. */
    public void attachToActivity(Activity activity) {
        // The library's attachToActivity also takes a slide style, while this stub always wraps
        // only the content view.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            content.addView(child);
        }
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        show(true);
    }

    public void showContent() {
        show(false);
    }

    public void toggle() {
        show(!menuShowing);
    }

    private void show(boolean showMenu) {
        menuShowing = showMenu;
        if (menu != null) {
            menu.setVisibility(showMenu ? VISIBLE : INVISIBLE);
        }
        // The content jumps straight to its end position with no slide animation, unlike the
        // library, whose showMenu, showContent and toggle scroll smoothly.
        content.setTranslationX(showMenu ? menuWidth : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                // A tap on the content beside the open menu closes it.
                return menuShowing && downX > menuWidth;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (menuShowing) {
                    dragging = dx < -touchSlop;
                } else {
                    dragging = dx > touchSlop && (touchModeAbove == TOUCHMODE_FULLSCREEN || downX < margin);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            float dx = ev.getX() - downX;
            if (!dragging && menuShowing) {
                showContent();
            } else if (dx > menuWidth / 3) {
                showMenu();
            } else if (dx < -menuWidth / 3) {
                showContent();
            }
            dragging = false;
        }
        return true;
    }
}
