/*
 * Stand-in for FixedIndicatorView of the open-source ViewPagerIndicator library (com.shizhefei, not
 * served on Maven Central); written here from its callers, with the members they use.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

import java.util.List;

/**
 * 等分宽度的一排标签, 点击标签即选中它
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    private final Paint mPaint = new Paint();
    private ScrollBar mScrollBar;
    private OnTransitionListener mTransitionListener;
    private OnItemSelectedListener mItemSelectedListener;
    private int mCurrentItem;

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        mScrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        mTransitionListener = listener;
        updateTabs();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    @Override
    public void setTabs(List<View> tabs) {
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            View tab = tabs.get(i);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                    if (mItemSelectedListener != null) {
                        mItemSelectedListener.onItemSelected(position);
                    }
                }
            });
        }
        updateTabs();
    }

    @Override
    public void setCurrentItem(int position) {
        mCurrentItem = position;
        updateTabs();
    }

    @Override
    public int getCurrentItem() {
        return mCurrentItem;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == mCurrentItem);
            if (mTransitionListener != null) {
                mTransitionListener.onTransition(getChildAt(i), i, i == mCurrentItem);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(mCurrentItem);
        if (mScrollBar != null && tab != null) {
            mPaint.setColor(mScrollBar.getColor());
            // The bar is drawn only under the selected tab, so it jumps when the selection
            // changes; the library's indicator slides it along while the pager is dragged.
            canvas.drawRect(tab.getLeft(), getHeight() - mScrollBar.getHeight(), tab.getRight(), getHeight(), mPaint);
        }
    }
}
