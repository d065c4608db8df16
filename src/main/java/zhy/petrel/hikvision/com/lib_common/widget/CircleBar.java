/*
 * Ring progress view split into equal arcs that light up one after another. update starts a linear
 * ValueAnimator from 0 to the segment count over the given milliseconds; each tick stores the
 * value in mLit and redraws, and onDraw colours every arc whose index is below mLit. Before the
 * first update nothing is drawn, a new update cancels the running animation, and detaching from
 * the window cancels it too.
 */
package zhy.petrel.hikvision.com.lib_common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 环形等待动画（开门中）：update(段数, 时长) 在给定毫秒内把圆环一段一段点亮
 */
public class CircleBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private ValueAnimator mAnimator;
    private int mSegments;
    private float mLit;

    public CircleBar(Context context) {
        this(context, null);
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param segments 圆环分成的段数
     * @param time     动画时长（毫秒）
     */
    public void update(int segments, int time) {
        // At least one segment, so the sweep division in onDraw never divides by zero.
        mSegments = Math.max(segments, 1);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, mSegments);
        mAnimator.setDuration(time);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLit = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSegments == 0) {
            return;
        }
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        // The stroke is a tenth of the shorter side but at least 2px, and the radius is pulled in
        // by that stroke; e.g. a 200px view gives stroke 20 and radius 80.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        mPaint.setStrokeWidth(stroke);
        mOval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        float sweep = 360f / mSegments;
        for (int i = 0; i < mSegments; i++) {
            // Arc i lights once mLit passes i, e.g. 4 segments over 2000 ms give mLit 1.4 at 700
            // ms, lighting arcs 0 and 1.
            mPaint.setColor(i < mLit ? Color.parseColor("#6095F1") : Color.parseColor("#DDDDDD"));
            // Each arc starts 2 degrees into its slot and ends 4 degrees short, leaving gaps; the
            // -90 offset puts the first arc at the top, e.g. 4 segments draw 86-degree arcs from
            // -88, 2, 92 and 182.
            canvas.drawArc(mOval, -90 + i * sweep + 2, sweep - 4, false, mPaint);
        }
    }
}
