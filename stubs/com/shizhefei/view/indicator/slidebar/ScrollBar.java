/*
 * Stand-in for the ScrollBar type of the open-source ViewPagerIndicator library (com.shizhefei, not
 * served on Maven Central); written here from its callers, with the members they use.
 */
package com.shizhefei.view.indicator.slidebar;

/**
 * 选中标签下的滑块: 颜色与高度(像素)
 */
public interface ScrollBar {
    int getColor();

    int getHeight();
}
