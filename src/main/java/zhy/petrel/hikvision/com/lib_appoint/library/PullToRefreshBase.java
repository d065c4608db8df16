/*
 * Hosts a subclass-built content view between a header label and a footer label in a vertical
 * LinearLayout, and turns vertical drags at the content's edges into a scroll offset of the whole
 * container. onInterceptTouchEvent records the down point and takes over the gesture once
 * checkStartDrag sees travel past the touch slop toward an edge that both the mode and the
 * subclass allow. onTouchEvent then scrolls by half the finger travel and, on a release far enough
 * away, starts a refresh. While mRefreshing is set, both touch methods return false, so
 * onRefreshComplete must be called to hide the label, reset the offset and allow pulling again.
 */
package zhy.petrel.hikvision.com.lib_appoint.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import zhy.petrel.hikvision.com.lib_appoint.R;

/**
 * 下拉刷新/上拉加载容器：内容视图在顶部时下拉、在底部时上拉，松手超过阈值即刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 拉动距离与内容位移之比 */
    private static final float FRICTION = 2.0f;
    /** 触发刷新的位移（dp） */
    private static final int TRIGGER_DP = 48;

    /**
     * The constructor maps the ptrMode attribute to a constant by ordinal, so this order is the
     * attribute's value scale: 0 disabled, 1 start, 2 end, 3 both; a value outside 0-3 indexes
     * past values().
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeaderLabel;
    private final TextView mFooterLabel;
    private final int mTouchSlop;
    /**
     * Pixel threshold compared against finger travel divided by FRICTION; at density 2.0 it is 96
     * px, so the finger must move 192 px.
     */
    private final int mTriggerDistance;

    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * Direction of the last drag that started, set only to PULL_FROM_START or PULL_FROM_END by
     * checkStartDrag; startRefresh reads it to choose which label to show.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mDragging;
    /**
     * Y of the last ACTION_DOWN seen by either touch method; every later move and release is
     * measured from it, slop included.
     */
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // Without the attribute the default ordinal 1 gives PULL_FROM_START.
        mMode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.ordinal())];
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (TRIGGER_DP * getResources().getDisplayMetrics().density);

        mHeaderLabel = createLabel(context);
        mFooterLabel = createLabel(context);
        // Called from this constructor, so a subclass's own instance fields are not yet
        // initialized when its createRefreshableView runs.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the content take all the height the two wrap-content labels
        // leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        // Raw pixels, not dp, so the label's height varies with screen density.
        label.setPadding(0, 16, 0, 16);
        // Both labels carry the same refreshing text; only their visibility changes between
        // states.
        label.setText(R.string.pull_to_refresh_refreshing_label);
        label.setVisibility(GONE);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容已在顶部，可下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 内容已在底部，可上拉 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * The refresh listener's owner must call this when loading ends; until then both touch methods
     * return false and no pull can start.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeaderLabel.setVisibility(GONE);
        mFooterLabel.setVisibility(GONE);
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a refresh or with pulling disabled, children get every event untouched.
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev.getY());
                break;
            default:
                break;
        }
        // Once this returns true the rest of the gesture goes to onTouchEvent and the child
        // receives a cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 内容为空（列表隐藏）时由本容器直接接收拖动
                mDownY = ev.getY();
                mDragging = false;
                // Claiming ACTION_DOWN is what lets an empty container go on receiving MOVE and
                // UP.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || checkStartDrag(ev.getY())) {
                    // A pull down of 100 px gives scrollY -50, shifting content down by 50 and
                    // exposing space above; a pull up gives a positive offset that exposes space
                    // below.
                    scrollTo(0, -Math.round((ev.getY() - mDownY) / FRICTION));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = mDragging;
                mDragging = false;
                // Example: a 200 px pull gives 100, which reaches a 96 px trigger; the offset is
                // snapped back to zero whether or not a refresh follows.
                float distance = Math.abs(ev.getY() - mDownY) / FRICTION;
                scrollTo(0, 0);
                // Only a real lift can refresh; ACTION_CANCEL or a drag that never passed the slop
                // merely snaps back.
                if (dragged && ev.getAction() == MotionEvent.ACTION_UP && distance >= mTriggerDistance) {
                    startRefresh();
                }
                return true;
            default:
                return true;
        }
    }

    /** 拉动超过 touchSlop 且内容在对应边缘时开始拖动，并记下方向 */
    private boolean checkStartDrag(float y) {
        float dy = y - mDownY;
        // Direction is decided by the sign of the travel: a downward pull needs start permission
        // and the top edge, an upward pull needs end permission and the bottom edge; otherwise
        // mDragging keeps its previous value.
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
            mDragging = true;
        } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
            mDragging = true;
        }
        return mDragging;
    }

    private void startRefresh() {
        // Set before the listener runs, so the listener sees isRefreshing() as true and touches
        // are ignored from now on.
        mRefreshing = true;
        if (mCurrentMode == Mode.PULL_FROM_START) {
            mHeaderLabel.setVisibility(VISIBLE);
        } else {
            mFooterLabel.setVisibility(VISIBLE);
        }
        // With no listener the label stays visible until onRefreshComplete is called.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }
}
