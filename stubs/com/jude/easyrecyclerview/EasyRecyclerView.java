/*
 * Stand-in for EasyRecyclerView (com.jude:easyrecyclerview, not served on Maven Central); not the
 * library's code. Only the members the app calls: a RecyclerView inside a SwipeRefreshLayout, with a
 * progress view and an empty view that follow the adapter's data.
 */
package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 列表控件：下拉刷新、加载中视图、空视图
 */
public class EasyRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout mPtrLayout;
    private final RecyclerView mRecycler;
    private final ProgressBar mProgressView;
    private final TextView mEmptyView;
    private RecyclerView.Adapter mAdapter;

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * In this stub, attrs reach only FrameLayout and are otherwise ignored. The library reads
     * layout attributes for its progress, empty and error views; this stub always builds a plain
     * ProgressBar and a TextView with fixed text.
     */
    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecycler = new RecyclerView(context);
        mPtrLayout = new SwipeRefreshLayout(context);
        // 设置了刷新监听才能下拉
        mPtrLayout.setEnabled(false);
        mPtrLayout.addView(mRecycler, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mPtrLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mProgressView = new ProgressBar(context);
        addView(mProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mEmptyView = new TextView(context);
        mEmptyView.setText("暂无数据");
        mEmptyView.setGravity(Gravity.CENTER);
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showRecycler();
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecycler.setLayoutManager(manager);
    }

    /**
     * 设置适配器，数据到来前显示加载中
     */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mAdapter = adapter;
        mRecycler.setAdapter(adapter);
        adapter.registerAdapterDataObserver(mObserver);
        showProgress();
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mPtrLayout.setEnabled(true);
        mPtrLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mPtrLayout.setRefreshing(refreshing);
    }

    public void showEmpty() {
        mProgressView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.INVISIBLE);
    }

    private void showProgress() {
        mProgressView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mPtrLayout.setVisibility(View.INVISIBLE);
    }

    private void showRecycler() {
        mProgressView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mPtrLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 数据变化后：没有数据显示空视图，否则显示列表
     */
    private void update() {
        int count = mAdapter instanceof RecyclerArrayAdapter
                ? ((RecyclerArrayAdapter) mAdapter).getCount() : mAdapter.getItemCount();
        if (count == 0) {
            showEmpty();
        } else {
            showRecycler();
        }
    }
}
