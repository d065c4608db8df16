/*
 * Pager adapter backed by the caller's fragment list, which it keeps by reference without copying.
 */
package com.hikvision.ivms_zhy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页 ViewPager 的页面
 */
public class FragmentsAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public FragmentsAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes the list directly, so valid positions run from 0 to getCount() - 1.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
