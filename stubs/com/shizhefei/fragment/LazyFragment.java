/*
 * Stand-in for LazyFragment of the open-source ViewPagerIndicator library (com.shizhefei, not served
 * on Maven Central); written here from its callers, with the members they use.
 */
package com.shizhefei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 懒加载的 Fragment: 先给一个空的容器, 页面第一次对用户可见时才调用 onCreateViewLazy 建内容。
 */
public class LazyFragment extends Fragment {

    private LayoutInflater mInflater;
    private FrameLayout mLayout;
    private View mContentView;
    private Bundle mSavedState;
    private boolean mInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mSavedState = savedInstanceState;
        mLayout = new FrameLayout(inflater.getContext());
        if (getUserVisibleHint()) {
            init();
        }
        return mLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mLayout != null && !mInited) {
            init();
        }
    }

    private void init() {
        mInited = true;
        onCreateViewLazy(mSavedState);
    }

    /** 页面第一次可见时调用, 在这里 setContentView */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    public void setContentView(int layoutResId) {
        mContentView = mInflater.inflate(layoutResId, mLayout, false);
        mLayout.removeAllViews();
        mLayout.addView(mContentView);
    }

    public View findViewById(int id) {
        return mContentView == null ? null : mContentView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No onDestroyViewLazy hook is called here, unlike the library's LazyFragment, which calls
        // it when an initialised view is destroyed.
        mInited = false;
        mLayout = null;
        mContentView = null;
    }
}
