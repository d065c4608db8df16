/*
 * Pages through the notices of the configured notice device, fifteen per request, in a
 * pull-to-refresh list with a load-more footer. onRefresh resets the page counter to 1, and it
 * also runs once from onActivityCreated. Showing the load-more footer or tapping the "no more"
 * footer moves the counter forward. All three pass this fragment as the data-source callback, so
 * onSuccess and onFail read mPager to tell a first page from a later one. Each request is skipped
 * with a toast while the network is offline.
 */
package zhy.petrel.hikvision.com.lib_message.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.HttpUtil;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_message.R;
import zhy.petrel.hikvision.com.lib_message.adapter.NoticeAdapter;
import zhy.petrel.hikvision.com.lib_message.data.bean.HistoryNotice;
import zhy.petrel.hikvision.com.lib_message.data.bean.NoticeList;
import zhy.petrel.hikvision.com.lib_message.data.source.MessageDataSource;
import zhy.petrel.hikvision.com.lib_message.data.source.RemoteMessageDataSource;
import zhy.petrel.hikvision.com.lib_message.notice.NoticeDetailActivity;

public class NoticeFragment extends Fragment implements RecyclerArrayAdapter.OnNoMoreListener, RecyclerArrayAdapter.OnMoreListener,
        SwipeRefreshLayout.OnRefreshListener, MessageDataSource.TCallBack<NoticeList> {

    private NoticeAdapter noticeAdapter;
    protected View rootView;
    protected EasyRecyclerView msgDetailRecycler;
    private MessageDataSource dataSource;

    /**
     * This is the one-based number of the page most recently asked for. Load-more raises it before
     * the call, and onFail lowers it again for any page after the first.
     */
    private int mPager = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view, adapter and data source are built only once. If the view is asked for again,
        // the same root and the items already loaded are returned.
        if (rootView == null) {
            dataSource = new RemoteMessageDataSource();
            rootView = inflater.inflate(R.layout.fragment_message_detail, null);
            msgDetailRecycler = (EasyRecyclerView) rootView.findViewById(R.id.msg_detail_recycler);
            noticeAdapter = new NoticeAdapter(getContext(), true);
            noticeAdapter.setMore(R.layout.layout_load_more, this);
            noticeAdapter.setNoMore(R.layout.layout_load_no_more, this);

            msgDetailRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            msgDetailRecycler.setAdapterWithProgress(noticeAdapter);
            msgDetailRecycler.setRefreshListener(this);
            noticeAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    HistoryNotice historyNotice = noticeAdapter.getItem(position);
                    Intent intent = new Intent(getContext(), NoticeDetailActivity.class);
                    intent.putExtra("notice_list", historyNotice);
                    // The list position goes along with the notice. The detail screen adds one to
                    // it and uses it as a page number with a page size of one, so it can pull the
                    // following notice.
                    intent.putExtra("notice", position);
                    startActivity(intent);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads page 1 once the host activity exists. The swipe gesture later reuses the same
        // path.
        onRefresh();
    }

    @Override
    public void onNoMoreShow() {

    }

    @Override
    public void onNoMoreClick() {
        // Tapping the "no more" footer asks for the next page again. After a failed load-more,
        // onFail has already moved mPager back, so this repeats the page that failed.
        if (!HttpUtil.isNetWorkConnected(getContext())) {
            Toaster.showShort(getContext(), getString(R.string.networkOffline));
            noticeAdapter.stopMore();
        } else {
            mPager++;
            dataSource.getNoticeMessage(Config.getIns().getNoticeDeviceId(), mPager, 15, this);
        }
    }

    @Override
    public void onMoreShow() {
        // Showing the footer triggers the next page automatically. When offline, the footer is
        // stopped so it does not keep spinning.
        if (!HttpUtil.isNetWorkConnected(getContext())) {
            Toaster.showShort(getContext(), getString(R.string.networkOffline));
            noticeAdapter.stopMore();
        } else {
            mPager++;
            dataSource.getNoticeMessage(Config.getIns().getNoticeDeviceId(), mPager, 15, this);
        }
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        if (!HttpUtil.isNetWorkConnected(getContext())) {
            Toaster.showShort(getContext(), getString(R.string.networkOffline));
            msgDetailRecycler.setRefreshing(false);
            // When offline, the refresh spinner is stopped and the empty view is shown, even if
            // items are still held by the adapter.
            msgDetailRecycler.showEmpty();
        } else {
            mPager = 1;
            dataSource.getNoticeMessage(Config.getIns().getNoticeDeviceId(), mPager, 15, this);
        }
    }

    @Override
    public void onFail(String message) {
        Toaster.showShort(getContext(), message);
        msgDetailRecycler.setRefreshing(false);
        // 加载更多失败: 页码退回，页脚停下，点“没有更多”重取这一页
        if (mPager > 1) {
            mPager--;
            noticeAdapter.stopMore();
        }
        // The empty view appears only when nothing at all has been loaded. A failed later page
        // keeps the items already shown.
        if (noticeAdapter.getCount() == 0) {
            msgDetailRecycler.showEmpty();
        }
    }

    @Override
    public void onSuccess(NoticeList data) {
        // A page-1 result replaces the whole list, and later pages are appended to it.
        if (mPager == 1) {
            noticeAdapter.clear();
        }

        // New items are added only while the server's total is larger than the adapter's count.
        // With a total of 40 and 30 shown, the returned batch is added. With a total of 30 and 30
        // shown, the footer stops instead and the returned items are not added.
        if (data.getTotal() > noticeAdapter.getCount()) {
            noticeAdapter.addAll(data.getHistoryNotices());
        } else {
            noticeAdapter.stopMore();
        }

        msgDetailRecycler.setRefreshing(false);
        if (noticeAdapter.getCount() == 0) {
            msgDetailRecycler.showEmpty();
        }
    }
}
