/*
 * Lays out the adapter's icons evenly along a pill-shaped track. The icon at mPosition can be
 * dragged: ACTION_DOWN must hit that icon, moves follow the finger clamped between the first and
 * last icon, and ACTION_UP snaps to the nearest icon. After snapping, the listener is told of a
 * cancel when the result is position 0 or of a success when it is the last position. Drawing shows
 * the other icons in the normal state and the current one last, pressed while dragged and selected
 * otherwise.
 */
package zhy.petrel.hikvision.com.lib_zhy.widgets.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 来电滑动条：各位置的图标等距排开，按住当前位置的图标拖到另一个位置松手即选中。
 * 松手停在位置 0 为挂断，停在最后一个位置为接听，中间位置不回调。
 */
public class GBSlideBar extends View {
    /**
     * State sets passed to StateListDrawable.setState; the empty set picks the drawable's default
     * item.
     */
    private static final int[] STATE_NORMAL = new int[]{};
    private static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    private static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for the track's bounds on every draw rather than allocating a new rect per frame.
     */
    private final RectF mTrack = new RectF();
    private GBSlideBarAdapter mAdapter;
    private GBAnserListener mAnserListener;
    /**
     * Index of the current icon; setPosition does not check it against the adapter's count.
     */
    private int mPosition;
    /**
     * True only between an ACTION_DOWN that hit the current icon and the matching UP or CANCEL;
     * while true, onDraw draws the current icon at mDragX.
     */
    private boolean mIsDragging;
    /**
     * Horizontal centre of the dragged icon, already clamped to the range between the first and
     * last anchors.
     */
    private float mDragX;

    public GBSlideBar(Context context) {
        this(context, null);
    }

    public GBSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.parseColor("#55FFFFFF"));
    }

    /**
     * Only redraws; the position is not reset, so it must still be valid for the new adapter.
     */
    public void setAdapter(GBSlideBarAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setPosition(int position) {
        mPosition = position;
        invalidate();
    }

    public void setOnGbAnserListener(GBAnserListener listener) {
        mAnserListener = listener;
    }

    /**
     * A missing adapter counts as zero items, which makes touch handling and drawing do nothing.
     */
    private int count() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /** 每个位置的图标边长 */
    private float itemSize() {
        // Icons are square: as tall as the view but no wider than an equal share of the width.
        // Example: width 600, height 120, three items gives min(120, 200) = 120.
        return Math.min(getHeight(), getWidth() / (float) Math.max(count(), 1));
    }

    /** 位置 index 的中心横坐标 */
    private float anchorX(int index) {
        // The anchors are the icon centres; the first and last sit half an icon in from the edges
        // so those icons touch the edges.
        float half = itemSize() / 2f;
        // With zero or one item the single icon is centred, which also avoids dividing by count()
        // - 1 = 0 below.
        if (count() < 2) {
            return getWidth() / 2f;
        }
        // Example with width 600, item size 120, three items: half is 60, and indices 0, 1, 2 map
        // to 60, 300 and 540.
        return half + index * (getWidth() - 2 * half) / (count() - 1);
    }

    /**
     * Linear scan for the closest anchor. The strict less-than means a point exactly between two
     * anchors goes to the lower index.
     */
    private int nearestPosition(float x) {
        int nearest = 0;
        for (int i = 1; i < count(); i++) {
            if (Math.abs(anchorX(i) - x) < Math.abs(anchorX(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no items or when disabled lets the touch pass to views below.
        if (count() == 0 || !isEnabled()) {
            return false;
        }
        // Clamped position used for dragging and snapping, so the icon cannot leave the track. The
        // hit test below uses the raw x instead.
        float x = Math.max(anchorX(0), Math.min(event.getX(), anchorX(count() - 1)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 只有按住当前位置的图标才开始拖动
                if (Math.abs(event.getX() - anchorX(mPosition)) > itemSize() / 2f) {
                    return false;
                }
                // Returning true from DOWN is what makes the view receive the later MOVE and UP
                // events.
                mIsDragging = true;
                mDragX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    mDragX = x;
                    invalidate();
                }
                return mIsDragging;
            case MotionEvent.ACTION_UP:
                if (!mIsDragging) {
                    return false;
                }
                mIsDragging = false;
                // Snaps to the closest anchor; setPosition also redraws the icon in the selected
                // state there.
                setPosition(nearestPosition(x));
                if (mAnserListener != null) {
                    // With a single item, position 0 is also the last one, and only the cancel
                    // callback fires because it is checked first. Releases on middle positions
                    // call nothing.
                    if (mPosition == 0) {
                        mAnserListener.onAnserCancel();
                    } else if (mPosition == count() - 1) {
                        mAnserListener.onAnserSuccess();
                    }
                }
                return true;
            // An interrupted gesture ends the drag without changing mPosition, so the icon jumps
            // back to its anchor.
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                invalidate();
                return true;
            default:
                return mIsDragging;
        }
    }

    /**
     * Draw order matters: the track first, then every other icon, and the current icon last so it
     * is painted over any icon it is dragged across.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        if (count == 0) {
            return;
        }
        float size = itemSize();
        float cy = getHeight() / 2f;
        // The track spans the full width and is one icon tall, centred vertically. A corner radius
        // of half its height makes the ends round.
        mTrack.set(0, cy - size / 2f, getWidth(), cy + size / 2f);
        canvas.drawRoundRect(mTrack, size / 2f, size / 2f, mTrackPaint);
        for (int i = 0; i < count; i++) {
            if (i == mPosition) {
                continue;
            }
            drawItem(canvas, i, anchorX(i), STATE_NORMAL);
        }
        if (mIsDragging) {
            drawItem(canvas, mPosition, mDragX, STATE_PRESSED);
        } else {
            drawItem(canvas, mPosition, anchorX(mPosition), STATE_SELECTED);
        }
    }

    /**
     * Only reached with count() > 0, so mAdapter is non-null here. A null drawable for an index is
     * skipped rather than drawn.
     */
    private void drawItem(Canvas canvas, int index, float cx, int[] state) {
        StateListDrawable drawable = mAdapter.getItem(index);
        if (drawable == null) {
            return;
        }
        float half = itemSize() / 2f;
        float cy = getHeight() / 2f;
        // The state is set before the bounds and draw so the StateListDrawable picks the matching
        // item for this frame.
        drawable.setState(state);
        drawable.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
        drawable.draw(canvas);
    }
}
