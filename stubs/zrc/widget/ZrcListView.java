/*
 * Stand-in for zrc.widget.ZrcListView, the pull-to-refresh ListView library (not served by any
 * registry here). The refresh header and the load-more footer are drawn into padding that the
 * list opens, so they add no rows: positions and child indexes stay those of the adapter.
 */
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ZrcListView extends ListView {

    public interface OnStartListener {
        void onStart();
    }

    public interface OnItemClickListener {
        void onItemClick(ZrcListView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ZrcListView parent, View view, int position, long id);
    }

    /** How long a refresh result stays in the header. */
    private static final int MESSAGE_TIME = 800;

    private SimpleHeader header;
    private SimpleFooter footer;
    private OnStartListener refreshListener, loadMoreListener;
    private OnScrollListener scrollListener;
    private boolean refreshing, loadMoreEnabled, loadingMore, pulling;
    /** Pull hint or refresh result shown in the header; null while refreshing. */
    private String headerText;
    /** Height opened above the rows for the header. */
    private int headerSpace;
    /** Padding given by the layout. */
    private final int baseTop, baseBottom;
    private final int touchSlop;
    private float downY;

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            headerText = null;
            setHeaderSpace(0);
        }
    };

    private final Runnable startLoadingMore = new Runnable() {
        @Override
        public void run() {
            if (loadingMore && loadMoreListener != null) loadMoreListener.onStart();
        }
    };

    public ZrcListView(Context context) {
        this(context, null);
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ZrcListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        header = new SimpleHeader(context);
        footer = new SimpleFooter(context);
        baseTop = getPaddingTop();
        baseBottom = getPaddingBottom();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (scrollListener != null) scrollListener.onScroll(view, first, visible, total);
                // Reaching the last row starts one load-more, until setLoadMoreSuccess/stopLoadMore.
                if (total > 0 && visible > 0 && first + visible >= total && loadMoreEnabled
                        && !loadingMore && !refreshing && loadMoreListener != null) {
                    loadingMore = true;
                    invalidate();
                    post(startLoadingMore); // not from inside a layout pass
                }
            }
        });
    }

    public void setHeadable(SimpleHeader header) {
        this.header = header;
        invalidate();
    }

    public void setFootable(SimpleFooter footer) {
        this.footer = footer;
        invalidate();
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreStartListener(OnStartListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(ZrcListView.this, view, position, id);
            }
        });
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return listener.onItemLongClick(ZrcListView.this, view, position, id);
            }
        });
    }

    /** Shows the refresh header and calls the refresh listener, unless a refresh is running. */
    public void refresh() {
        if (refreshing) return;
        removeCallbacks(hideHeader);
        refreshing = true;
        headerText = null;
        setHeaderSpace(header.height);
        if (refreshListener != null) refreshListener.onStart();
    }

    public void setRefreshSuccess() {
        setRefreshSuccess("刷新成功");
    }

    public void setRefreshSuccess(String message) {
        finishRefresh(message);
    }

    public void setRefreshFail(String message) {
        finishRefresh(message);
    }

    /** Enables load-more: the footer shows, and reaching the last row calls the load-more listener. */
    public void startLoadMore() {
        loadMoreEnabled = true;
        loadingMore = false;
        removeCallbacks(startLoadingMore);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), baseBottom + footer.height);
        invalidate();
    }

    public void setLoadMoreSuccess() {
        loadingMore = false;
        removeCallbacks(startLoadingMore);
        invalidate();
    }

    /** Disables load-more and hides the footer. */
    public void stopLoadMore() {
        loadMoreEnabled = false;
        loadingMore = false;
        removeCallbacks(startLoadingMore);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), baseBottom);
        invalidate();
    }

    private void finishRefresh(String message) {
        if (!refreshing) return; // the header is not showing
        refreshing = false;
        removeCallbacks(hideHeader);
        headerText = message;
        invalidate();
        if (message == null) hideHeader.run();
        else postDelayed(hideHeader, MESSAGE_TIME);
    }

    private void setHeaderSpace(int space) {
        int delta = space - headerSpace;
        headerSpace = space;
        // Rows move down at once when the header grows; the next layout moves them up when it shrinks.
        if (delta > 0) {
            for (int i = 0; i < getChildCount(); i++) getChildAt(i).offsetTopAndBottom(delta);
        }
        setPadding(getPaddingLeft(), baseTop + space, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    /** Pulling down at the top opens the header; releasing past its height starts a refresh. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !pulling && refreshListener != null && !refreshing
                && headerSpace == 0 && ev.getY() - downY > touchSlop && atTop()) {
            pulling = true;
            downY = ev.getY();
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!pulling) return super.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_MOVE) {
            int space = Math.max(0, (int) (ev.getY() - downY) / 2);
            headerText = space >= header.height ? "松开刷新" : "下拉刷新";
            setHeaderSpace(space);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            if (action == MotionEvent.ACTION_UP && headerSpace >= header.height) {
                refresh();
            } else {
                headerText = null;
                setHeaderSpace(0);
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerSpace > 0) {
            header.draw(canvas, 0, baseTop, getWidth(), baseTop + headerSpace,
                    refreshing ? "正在刷新..." : headerText, refreshing);
        }
        ListAdapter adapter = getAdapter();
        int count = getChildCount();
        if (loadMoreEnabled && loadMoreListener != null && adapter != null && count > 0
                && getLastVisiblePosition() == adapter.getCount() - 1) {
            int top = getChildAt(count - 1).getBottom();
            footer.draw(canvas, 0, top, getWidth(), top + footer.height,
                    loadingMore ? "正在加载..." : "加载更多", loadingMore);
        }
    }
}
