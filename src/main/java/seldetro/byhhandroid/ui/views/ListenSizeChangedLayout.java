/*
 * Passes size changes on to a listener only when the height moves by more than
 * MIN_SOFT_KEYPAD_HEIGHT pixels, so small resizes are ignored.
 */
package seldetro.byhhandroid.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * 用于监听view的大小改变的布局
 */
public class ListenSizeChangedLayout extends LinearLayout{

    public ListenSizeChangedLayout(Context context) {
        super(context);
    }

    public ListenSizeChangedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenSizeChangedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //软键盘至少要大于50像素，才被视为软键盘
    private int MIN_SOFT_KEYPAD_HEIGHT = 50;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("layout", "size changed");
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null ){
            // A drop from 1800 to 1100 (700 px) is forwarded while 1800 to 1780 is not; width-only
            // changes never pass, and on first layout oldh is 0, so any height over 50 does.
            if (Math.abs(oldh - h) >MIN_SOFT_KEYPAD_HEIGHT){
                listener.onSizeChanged(w,h,oldw,oldh);
            }
        }
    }

    private OnSizeChangedListener listener;

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    public interface  OnSizeChangedListener{
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
