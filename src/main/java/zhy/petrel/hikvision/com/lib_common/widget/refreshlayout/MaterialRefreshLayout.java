/*
 * SwipeRefreshLayout that forwards a pull-to-refresh to a MaterialRefreshListener, passing itself
 * so the listener can call finishRefresh. finishRefresh stops the spinner and then notifies the
 * same listener's onfinish.
 */
package zhy.petrel.hikvision.com.lib_common.widget.refreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Description ：下拉刷新布局，包住一个可滚动的子视图
 */
public class MaterialRefreshLayout extends SwipeRefreshLayout {

    public MaterialRefreshLayout(Context context) {
        super(context);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private MaterialRefreshListener mListener;

    public void setMaterialRefreshListener(final MaterialRefreshListener listener) {
        mListener = listener;
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The callback uses the listener passed in, so a later setMaterialRefreshListener
                // call replaces both this callback and mListener.
                listener.onRefresh(MaterialRefreshLayout.this);
            }
        });
    }

    /**
     * 结束下拉刷新
     */
    public void finishRefresh() {
        setRefreshing(false);
        if (mListener != null) {
            mListener.onfinish();
        }
    }

    /**
     * 结束上拉加载；本控件没有上拉加载，没有要结束的
     */
    public void finishRefreshLoadMore() {
    }
}
