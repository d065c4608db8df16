/*
 * Stand-in for OnTransitionTextListener of the open-source ViewPagerIndicator library (com.shizhefei,
 * not served on Maven Central); written here from its callers, with the members they use.
 */
package com.shizhefei.view.indicator.transition;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

/**
 * 文字标签: 选中与未选中用不同的颜色和字号(sp)
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {

    private int mSelectColor;
    private int mUnSelectColor;
    private float mSelectSize;
    private float mUnSelectSize;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        mSelectColor = selectColor;
        mUnSelectColor = unSelectColor;
        return this;
    }

    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        mSelectSize = selectSize;
        mUnSelectSize = unSelectSize;
        return this;
    }

    @Override
    public void onTransition(View tab, int position, boolean selected) {
        if (tab instanceof TextView) {
            TextView text = (TextView) tab;
            text.setTextColor(selected ? mSelectColor : mUnSelectColor);
            float size = selected ? mSelectSize : mUnSelectSize;
            if (size > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
    }
}
