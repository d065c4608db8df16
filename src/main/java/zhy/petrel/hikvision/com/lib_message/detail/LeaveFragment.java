/*
 * Shows a device's leave messages from the last seven days in a paged, pull-to-refresh list, with
 * the same flow as AlertFragment. A refresh requests page 0 and replaces the list, and the
 * load-more footer requests the next page of 15 and appends it. The fragment shares mPager between
 * both paths and its CallBack methods. The adapter also keeps a play status, which is reset when
 * the list is replaced and whenever the fragment stops.
 */
package zhy.petrel.hikvision.com.lib_message.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZLeaveMessage;

import java.util.Calendar;
import java.util.List;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.HttpUtil;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_message.R;
import zhy.petrel.hikvision.com.lib_message.adapter.LeaveAdapter;
import zhy.petrel.hikvision.com.lib_message.data.source.MessageDataSource;
import zhy.petrel.hikvision.com.lib_message.data.source.RemoteMessageDataSource;

public class LeaveFragment extends Fragment implements RecyclerArrayAdapter.OnNoMoreListener,
    RecyclerArrayAdapter.OnMoreListener,
    MessageDataSource.CallBack<EZLeaveMessage>,
    SwipeRefreshLayout.OnRefreshListener {
  private MessageDataSource dataSource;
  protected View rootView;
  protected EasyRecyclerView msgDetailRecycler;
  private LeaveAdapter leaveAdapter;
  /**
   * Index of the page last requested: 0 after a refresh, raised by each load-more. onSuccess uses
   * it to choose between replacing and appending.
   */
  private int mPager = 0;

  /**
   * Lets other code force a reload; the spinner is turned on because onRefresh is called directly,
   * not from a swipe.
   */
  private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("action_refresh_all")) {
        msgDetailRecycler.setRefreshing(true);
        onRefresh();
      }
    }
  };

  @Override @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Built only on the first call, so a recreated view reuses the same adapter with its items and
    // play status.
    if (rootView == null) {
      dataSource = new RemoteMessageDataSource();
      rootView = inflater.inflate(R.layout.fragment_message_detail, null);
      msgDetailRecycler = (EasyRecyclerView) rootView.findViewById(R.id.msg_detail_recycler);
      leaveAdapter = new LeaveAdapter(getContext(), false);
      leaveAdapter.setMore(R.layout.layout_load_more, this);
      leaveAdapter.setNoMore(R.layout.layout_load_no_more, this);
      msgDetailRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
      msgDetailRecycler.setAdapterWithProgress(leaveAdapter);
      msgDetailRecycler.setRefreshListener(this);
    }
    return rootView;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // First load, once the activity exists and the recycler from onCreateView is ready.
    onRefresh();
  }

  @Override
  public void onMoreShow() {
    String cloudToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
    // Without a device serial or access token no request goes out, and stopMore ends the pending
    // load-more.
    if (Config.getIns().getDeviceSerial().isEmpty() || cloudToken == null || cloudToken.isEmpty()) {
      leaveAdapter.stopMore();
      return;
    }
    if (!HttpUtil.isNetWorkConnected(getContext())) {
      Toaster.showShort(getContext(), getString(R.string.networkOffline));
      leaveAdapter.stopMore();
    } else {
      // The window runs from the same time of day 7 calendar days back up to now.
      Calendar endTime = Calendar.getInstance();
      Calendar startTime = Calendar.getInstance();
      startTime.setTime(endTime.getTime());
      startTime.add(Calendar.DATE, -7);
      // Raised before the request, so the load-more after a refresh fetches page 1, the next after
      // that page 2.
      mPager += 1;
      dataSource.getLeaveMessage(Config.getIns().getDeviceSerial(), mPager, 15, startTime, endTime, this);
    }
  }

  @Override
  public void onMoreClick() {

  }

  @Override
  public void onNoMoreShow() {

  }

  @Override
  public void onNoMoreClick() {

  }

  @Override
  public void onFail(String errorMsg) {
    // The list is left unchanged. A failed load-more steps mPager back and stops the footer.
    Toaster.showShort(getContext(), errorMsg);
    msgDetailRecycler.setRefreshing(false);
    if (mPager > 0) {
      mPager -= 1;
      leaveAdapter.stopMore();
    }
  }

  @Override
  public void onSuccess(List<EZLeaveMessage> leaveMessages) {
    // A page-0 result replaces the list. The play status is reset with the items, so none of it
    // carries over to the new list.
    if (mPager == 0) {
      leaveAdapter.clear();
      leaveAdapter.resetPlayStatus();
    }
    // A null or empty page ends paging through stopMore; this also covers a null list from the
    // data source.
    if (leaveMessages == null || leaveMessages.isEmpty()) {
      leaveAdapter.stopMore();
    } else {
      leaveAdapter.addAll(leaveMessages);
    }
    msgDetailRecycler.setRefreshing(false);
    // Shows the empty view when a refresh returned no messages at all.
    if (leaveAdapter.getCount() == 0) {
      msgDetailRecycler.showEmpty();
    }
  }

  @Override
  public void onRefresh() {
    String cloudToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
    if (Config.getIns().getDeviceSerial().isEmpty() || cloudToken == null || cloudToken.isEmpty()) {
      msgDetailRecycler.setRefreshing(false);
      return;
    }
    // Offline, the refresh stops and the empty view is shown while the adapter keeps its items.
    if (!HttpUtil.isNetWorkConnected(getContext())) {
      Toaster.showShort(getContext(), getString(R.string.networkOffline));
      msgDetailRecycler.setRefreshing(false);
      msgDetailRecycler.showEmpty();
    } else {
      Calendar endTime = Calendar.getInstance();
      Calendar startTime = Calendar.getInstance();
      startTime.setTime(endTime.getTime());
      startTime.add(Calendar.DATE, -7);
      // Set to 0 so that onSuccess clears the old items and play status before adding the new
      // page.
      mPager = 0;
      dataSource.getLeaveMessage(Config.getIns().getDeviceSerial(), mPager, 15, startTime, endTime, this);
    }
  }

  @Override public void onStop() {
    super.onStop();
    // Play status is reset on every stop as well, not only when the list is reloaded.
    leaveAdapter.resetPlayStatus();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IntentFilter intentFilter = new IntentFilter("action_refresh_all");
    // Registered here and removed in onDestroy, so the receiver follows the fragment instance
    // rather than its view.
    getContext().registerReceiver(refreshReceiver, intentFilter);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    getContext().unregisterReceiver(refreshReceiver);
  }
}
