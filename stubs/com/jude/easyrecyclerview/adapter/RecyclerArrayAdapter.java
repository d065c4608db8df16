/*
 * Stand-in for EasyRecyclerView's RecyclerArrayAdapter (com.jude:easyrecyclerview, not served); not
 * the library's code. Only the members the app calls: a list of items, item clicks, and a load-more
 * footer that shows the "more" layout (and asks for the next page when it comes into view) until
 * stopMore() switches it to the "no more" layout.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 数组适配器，带“加载更多 / 没有更多”页脚
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_FOOTER = -1001;

    private static final int FOOTER_HIDE = 0;
    private static final int FOOTER_MORE = 1;
    private static final int FOOTER_NO_MORE = 2;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnNoMoreListener {
        void onNoMoreShow();

        void onNoMoreClick();
    }

    private final Context mContext;
    private final List<T> mObjects = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    private int mMoreRes;
    private OnMoreListener mMoreListener;
    private int mNoMoreRes;
    private OnNoMoreListener mNoMoreListener;
    private int mFooterState = FOOTER_HIDE;
    /** 已请求下一页，结果（addAll / stopMore / clear）到来前不再请求 */
    private boolean mLoadingMore;
    private FrameLayout mFooterView;

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public Context getContext() {
        return mContext;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setMore(int layoutRes, OnMoreListener listener) {
        mMoreRes = layoutRes;
        mMoreListener = listener;
    }

    public void setNoMore(int layoutRes, OnNoMoreListener listener) {
        mNoMoreRes = layoutRes;
        mNoMoreListener = listener;
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            mObjects.addAll(collection);
        }
        mLoadingMore = false;
        if (mMoreListener != null) {
            mFooterState = (collection == null || collection.isEmpty()) ? FOOTER_NO_MORE : FOOTER_MORE;
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        mLoadingMore = false;
        mFooterState = FOOTER_HIDE;
        notifyDataSetChanged();
    }

    /**
     * 没有更多：页脚换成“没有更多”
     */
    public void stopMore() {
        mLoadingMore = false;
        if (mNoMoreListener == null && mMoreListener == null) {
            return;
        }
        boolean shown = mFooterState != FOOTER_HIDE;
        mFooterState = FOOTER_NO_MORE;
        if (shown) {
            // 页脚已在列表中，只换内容（可能正处在布局过程中，不能通知刷新）
            fillFooter();
        } else {
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return mObjects.size();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getItemCount() {
        // Counts the items plus at most one load-more footer, unlike the library's adapter, which
        // also counts header and footer views added with addHeader and addFooter.
        return mObjects.size() + (mFooterState != FOOTER_HIDE ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Every item row gets view type 0 in this stub, so subclasses cannot mix row layouts; the
        // library's getItemViewType instead passes item positions to an overridable getViewType.
        return position >= mObjects.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFooterState == FOOTER_MORE && mMoreListener != null) {
                        mMoreListener.onMoreClick();
                    } else if (mFooterState == FOOTER_NO_MORE && mNoMoreListener != null) {
                        mNoMoreListener.onNoMoreClick();
                    }
                }
            });
            return new BaseViewHolder(footer) {
            };
        }
        return OnCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            mFooterView = (FrameLayout) holder.itemView;
            fillFooter();
            if (mFooterState == FOOTER_MORE && mMoreListener != null && !mLoadingMore) {
                mLoadingMore = true;
                mMoreListener.onMoreShow();
            } else if (mFooterState == FOOTER_NO_MORE && mNoMoreListener != null) {
                mNoMoreListener.onNoMoreShow();
            }
            return;
        }
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            });
        }
        holder.setData(getItem(position));
    }

    private void fillFooter() {
        if (mFooterView == null) {
            return;
        }
        mFooterView.removeAllViews();
        int res = mFooterState == FOOTER_MORE ? mMoreRes : mFooterState == FOOTER_NO_MORE ? mNoMoreRes : 0;
        if (res != 0) {
            LayoutInflater.from(mFooterView.getContext()).inflate(res, mFooterView, true);
        }
    }
}
