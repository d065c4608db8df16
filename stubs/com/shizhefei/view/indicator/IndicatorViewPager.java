/*
 * Stand-in for IndicatorViewPager of the open-source ViewPagerIndicator library (com.shizhefei, not
 * served on Maven Central); written here from its callers, with the members they use.
 */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 把标签栏和 ViewPager 连在一起: 点标签翻页, 翻页后标签跟着选中。
 * 翻页监听用 addOnPageChangeListener 加上, 不替换调用方自己设的监听。
 */
public class IndicatorViewPager {

    public interface IndicatorPagerAdapter {
        int getCount();

        View getViewForTab(int position, View convertView, ViewGroup container);

        PagerAdapter getPagerAdapter();
    }

    /** 每页一个 Fragment 的适配器 */
    public static abstract class IndicatorFragmentPagerAdapter implements IndicatorPagerAdapter {

        private final FragmentPagerAdapter mPagerAdapter;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            mPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract Fragment getFragmentForPage(int position);

        @Override
        public PagerAdapter getPagerAdapter() {
            return mPagerAdapter;
        }
    }

    private final Indicator mIndicator;
    private final ViewPager mViewPager;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        mIndicator = indicator;
        mViewPager = viewPager;
        mIndicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                mViewPager.setCurrentItem(position);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicator.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(IndicatorPagerAdapter adapter) {
        List<View> tabs = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // In this stub, each tab view is built once, with a null view to reuse, and passed to
            // the indicator as a list; the library instead gives the indicator an adapter of its
            // own to build the tabs.
            tabs.add(adapter.getViewForTab(i, null, (ViewGroup) mIndicator));
        }
        mIndicator.setTabs(tabs);
        mViewPager.setAdapter(adapter.getPagerAdapter());
        mIndicator.setCurrentItem(mViewPager.getCurrentItem());
    }
}
