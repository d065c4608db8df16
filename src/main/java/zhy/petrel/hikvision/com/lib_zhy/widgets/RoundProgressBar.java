/*
 * Circular progress ring: a full track circle, with an arc on top whose sweep is progress/max of
 * 360 degrees, starting at 12 o'clock. Max and progress are guarded by the view's monitor, so
 * writers and onDraw always see a matching pair.
 */
package zhy.petrel.hikvision.com.lib_zhy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条（录像计时）。setProgress 可在工作线程调用，重绘经 postInvalidate 交给主线程
 */
public class RoundProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public synchronized void setMax(int max) {
        // Non-positive values are ignored and the last max is kept (100 by default), so onDraw
        // never divides by zero.
        if (max > 0) {
            mMax = max;
        }
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Clamped to 0..max; with max 60, a value of 75 becomes 60, a full ring.
        mProgress = Math.max(0, Math.min(progress, mMax));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the smaller side, at least 2 px; a 120 px square gets stroke
        // 10 and radius 50.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        // Views too small for a ring draw nothing; a 4 px view gets stroke 2 and radius 0.
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawCircle(cx, cy, radius, mPaint);
        int progress;
        int max;
        synchronized (this) {
            progress = mProgress;
            max = mMax;
        }
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setColor(Color.parseColor("#E84E40"));
        // Sweeps clockwise from -90°, the top; progress 15 of 60 sweeps 90° to the 3 o'clock
        // position.
        canvas.drawArc(mOval, -90, 360f * progress / max, false, mPaint);
    }
}
