/*
 * Pull-to-refresh container that stacks a header above one content child in a vertical
 * LinearLayout and changes the header's height to follow the finger. onInterceptTouchEvent watches
 * each gesture and takes it over only when the content cannot scroll further up and the finger has
 * moved down past the touch slop. onTouchEvent then grows the header, reports progress to the
 * listener, and on release either starts a refresh or collapses the header. mRefreshing blocks all
 * touch handling until finishRefresh is called. setHeaderView must run before any pull, since both
 * touch methods do nothing while no header exists.
 */
package zhy.petrel.hikvision.com.lib_message.widgets.shswiperefresh.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 下拉刷新布局：内容在顶部时下拉露出头部，拉过头部高度松手即刷新，
 * 刷新时头部停留，{@link #finishRefresh()} 后收起
 */
public class SHSwipeRefreshLayout extends LinearLayout {

    /** 下拉状态：未到刷新距离、已到刷新距离、刷新中 */
    public static final int NOT_OVER_TRIGGER_POINT = 1;
    public static final int OVER_TRIGGER_POINT = 2;
    public static final int START = 3;

    public interface SHSOnRefreshListener {
        void onRefresh();

        void onLoading();

        /**
         * percent is the pulled distance divided by the trigger height, so it goes above 1 past
         * the trigger point (180 px against a 120 px trigger gives 1.5); state is one of the three
         * constants above.
         */
        void onRefreshPulStateChange(float percent, int state);

        void onLoadmorePullStateChange(float percent, int state);
    }

    /**
     * Platform minimum move before a drag counts; twice this value is also the floor for the
     * trigger height.
     */
    private final int mTouchSlop;
    private View mHeaderView;
    private SHSOnRefreshListener mListener;
    /**
     * True from a release past the trigger point until finishRefresh; while it is set, neither
     * touch method intercepts or consumes events.
     */
    private boolean mRefreshing;
    private boolean mDragging;
    /**
     * Y of the last ACTION_DOWN; every pull distance is measured from here, and negative distances
     * are clamped to zero.
     */
    private float mDownY;

    public SHSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SHSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 本布局只有下拉刷新，没有上拉加载
     */
    public void setLoadmoreEnable(boolean enable) {
    }

    public void setHeaderView(int layoutRes) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        // Index 0 keeps the header above the content, and zero height hides it until a pull
        // starts.
        addView(mHeaderView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(SHSOnRefreshListener listener) {
        mListener = listener;
    }

    public void finishRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            // The content is the first child that is not the header; with no such child, the
            // layout treats the content as always at its top.
            if (getChildAt(i) != mHeaderView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** 刷新需要拉出的距离：头部的自然高度 */
    private int triggerHeight() {
        // Measuring with the real width and an unspecified height gives the header's natural
        // height; a layout not yet laid out (width 0) still measures at width 1.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The floor of twice the touch slop stops a header with no height from triggering on a
        // tiny pull, and keeps the percent division away from zero.
        return Math.max(mHeaderView.getMeasuredHeight(), mTouchSlop * 2);
    }

    private void setHeaderHeight(int height) {
        if (mHeaderView == null) {
            return;
        }
        ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
        params.height = height;
        // Writing the params back with setLayoutParams requests a new layout, so the height change
        // is shown.
        mHeaderView.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mHeaderView == null || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = getContent();
                // canScrollVertically(-1) is false when the content is already at its top, which
                // is the only case where a pull may start.
                boolean atTop = content == null || !content.canScrollVertically(-1);
                if (atTop && ev.getY() - mDownY > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
        // content.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderView == null || mRefreshing) {
            return false;
        }
        // Measured again on every event, so a header whose size changes keeps an up-to-date
        // trigger.
        int trigger = triggerHeight();
        int pulled = (int) Math.max(0, ev.getY() - mDownY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Consuming the down makes the rest of the gesture come here when no child took
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The header grows with the finger but stops at twice the trigger height; a 120 px
                // trigger and a 300 px pull give a 240 px header.
                setHeaderHeight(Math.min(pulled, trigger * 2));
                if (mListener != null) {
                    mListener.onRefreshPulStateChange((float) pulled / trigger,
                            pulled >= trigger ? OVER_TRIGGER_POINT : NOT_OVER_TRIGGER_POINT);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Only a real lift past the trigger refreshes; a cancelled gesture always
                // collapses the header, whatever the distance.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= trigger) {
                    mRefreshing = true;
                    // The header stays open at exactly the trigger height while the refresh runs.
                    setHeaderHeight(trigger);
                    if (mListener != null) {
                        mListener.onRefreshPulStateChange(1f, START);
                        mListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                return true;
        }
    }
}
