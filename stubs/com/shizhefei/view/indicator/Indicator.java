/*
 * Stand-in for the Indicator type of the open-source ViewPagerIndicator library (com.shizhefei, not
 * served on Maven Central); written here from its callers, with the members they use.
 */
package com.shizhefei.view.indicator;

import android.view.View;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

import java.util.List;

/**
 * 一排标签: 选中的标签下画滑块, 选中与否由 OnTransitionListener 改标签的样子。
 */
public interface Indicator {

    interface OnTransitionListener {
        void onTransition(View tab, int position, boolean selected);
    }

    interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    void setScrollBar(ScrollBar scrollBar);

    void setOnTransitionListener(OnTransitionListener listener);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setTabs(List<View> tabs);

    void setCurrentItem(int position);

    int getCurrentItem();
}
