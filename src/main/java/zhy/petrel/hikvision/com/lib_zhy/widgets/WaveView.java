/*
 * Draws a ripple: while running, a self-reposting Runnable adds a ring every mSpeed ms by
 * appending its creation time to mCircles, and onDraw turns each ring's age into a radius and
 * alpha. Rings older than mDuration are dropped while drawing. The view redraws itself every 16 ms
 * until the list is empty. start and stop switch the posting on and off, and the maximum radius
 * comes from the view size in onSizeChanged.
 */
package zhy.petrel.hikvision.com.lib_zhy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 水波纹：每 speed 毫秒从中心放出一圈，圈在 duration 内由初始半径扩到最大半径并淡出
 */
public class WaveView extends View {
    /**
     * The style is FILL by default (set in the constructor). During onDraw this paint's alpha is
     * overwritten for each ring and then put back, so the alpha of the colour passed to setColor
     * does not show in the rings.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Creation times in milliseconds from System.currentTimeMillis, one per live ring, oldest
     * first because newCircle only appends. With the defaults (2000 ms life, 500 ms interval)
     * about four rings are alive at once.
     */
    private final List<Long> mCircles = new ArrayList<>();
    /**
     * Lifetime of one ring in ms; the divisor that turns a ring's age into its 0..1 progress in
     * onDraw.
     */
    private long mDuration = 2000;
    /**
     * Interval in ms between rings; used both as the repost delay and as the minimum gap newCircle
     * enforces.
     */
    private int mSpeed = 500;
    private float mInitialRadius;
    /**
     * Half of the smaller side, set in onSizeChanged; it stays 0 until the view has been laid out.
     */
    private float mMaxRadius;
    private Interpolator mInterpolator = new LinearInterpolator();
    private boolean mIsRunning;
    /**
     * Time of the last ring actually added; newCircle's throttle compares against it.
     */
    private long mLastCreateTime;

    /**
     * Adds a ring and schedules itself again after mSpeed ms; once mIsRunning is false the chain
     * ends at the next run.
     */
    private final Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                newCircle();
                postDelayed(mCreateCircle, mSpeed);
            }
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    public void setInitialRadius(float radius) {
        mInitialRadius = radius;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * The guard keeps a second start from beginning a second posting chain, which would double the
     * ring rate. Calling run directly makes the first ring appear at once instead of after one
     * interval.
     */
    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            mCreateCircle.run();
        }
    }

    /**
     * Removing the pending callback ends the chain now instead of one interval later. Clearing the
     * list plus invalidate leaves a blank view, because onDraw then draws nothing and schedules no
     * further frame.
     */
    public void stop() {
        mIsRunning = false;
        removeCallbacks(mCreateCircle);
        mCircles.clear();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMaxRadius = Math.min(w, h) / 2f;
    }

    /**
     * Drops the call if less than mSpeed ms have passed since the last ring. For example, with
     * mSpeed 500, stop then start 200 ms later skips the immediate ring, and the next one comes
     * from the repost 500 ms on.
     */
    private void newCircle() {
        long now = System.currentTimeMillis();
        if (now - mLastCreateTime < mSpeed) {
            return;
        }
        mCircles.add(now);
        mLastCreateTime = now;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = System.currentTimeMillis();
        int baseAlpha = mPaint.getAlpha();
        Iterator<Long> iterator = mCircles.iterator();
        while (iterator.hasNext()) {
            long created = iterator.next();
            // Progress of this ring. Example: mDuration 2000 and a ring 500 ms old gives 0.25.
            float fraction = (now - created) / (float) mDuration;
            // Expired rings are removed through the iterator, the only way to delete while
            // iterating without ConcurrentModificationException.
            if (fraction >= 1f) {
                iterator.remove();
                continue;
            }
            float value = mInterpolator.getInterpolation(fraction);
            // Linear interpolation from mInitialRadius to mMaxRadius. With the 0.25 above, initial
            // radius 10 and max 110, the radius is 10 + 0.25 × 100 = 35.
            float radius = mInitialRadius + value * (mMaxRadius - mInitialRadius);
            // Fades opposite to growth: progress 0.25 gives (int)(255 × 0.75) = 191, and a ring at
            // full size is almost transparent.
            mPaint.setAlpha((int) (255 * (1f - value)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        }
        // Restores the alpha changed in the loop so the paint's own alpha stays as set before the
        // next frame.
        mPaint.setAlpha(baseAlpha);
        // Frames keep coming only while rings remain; new rings restart drawing through the
        // invalidate in newCircle.
        if (!mCircles.isEmpty()) {
            postInvalidateDelayed(16);
        }
    }
}
