/*
 * Stand-in for ColorBar of the open-source ViewPagerIndicator library (com.shizhefei, not served on
 * Maven Central); written here from its callers, with the members they use.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

/**
 * 纯色滑块
 */
public class ColorBar implements ScrollBar {

    private final int mColor;
    private final int mHeight;

    public ColorBar(Context context, int color, int height) {
        mColor = color;
        mHeight = height;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }
}
