/*
 * Stand-in for the header of the zrc.widget pull-to-refresh library (not served by any
 * registry here). It is not a View: ZrcListView draws it into the space it opens above its rows.
 */
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class SimpleHeader {
    final int height;
    private int textColor = 0xff7c7c7c;
    private int circleColor = 0xff7c7c7c;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleHeader(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        height = (int) (50 * density);
        paint.setTextSize(14 * density);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    /**
     * Draws an optional busy ring and an optional line of text, centred in the given band.
     */
    void draw(Canvas canvas, int left, int top, int right, int bottom, String text, boolean busy) {
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        float cy = (top + bottom) / 2f;
        float textWidth = text == null ? 0 : paint.measureText(text);
        float r = 8 * density, gap = busy && text != null ? 8 * density : 0;
        float x = (left + right - textWidth - (busy ? 2 * r : 0) - gap) / 2f;
        if (busy) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(circleColor);
            canvas.drawArc(new RectF(x, cy - r, x + 2 * r, cy + r), -90, 270, false, paint);
            x += 2 * r + gap;
        }
        if (text != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            canvas.drawText(text, x, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
        canvas.restore();
    }
}
