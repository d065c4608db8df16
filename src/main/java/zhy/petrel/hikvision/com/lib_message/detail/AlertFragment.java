/*
 * Shows a device's alarm messages from the last seven days in a paged, pull-to-refresh list. A
 * refresh comes from a swipe, from onActivityCreated or from an action_refresh_all broadcast; it
 * sets mPager to 0 and requests page 0. Showing the load-more footer raises mPager and requests
 * the next page of 15. Both paths first need a device serial, a cloud access token and a network
 * connection. Results come back through this fragment's own CallBack methods, which read mPager to
 * decide between replacing and appending.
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
import com.videogo.openapi.bean.EZAlarmInfo;

import java.util.Calendar;
import java.util.List;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.HttpUtil;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_message.R;
import zhy.petrel.hikvision.com.lib_message.adapter.AlertAdapter;
import zhy.petrel.hikvision.com.lib_message.data.source.MessageDataSource;
import zhy.petrel.hikvision.com.lib_message.data.source.RemoteMessageDataSource;

public class AlertFragment extends Fragment implements RecyclerArrayAdapter.OnNoMoreListener,
    RecyclerArrayAdapter.OnMoreListener,
    SwipeRefreshLayout.OnRefreshListener,
    MessageDataSource.CallBack<EZAlarmInfo> {
  private MessageDataSource dataSource;
  protected View rootView;
  protected EasyRecyclerView msgDetailRecycler;
  private AlertAdapter alertAdapter;

  /**
   * Index of the page last requested; onSuccess replaces the list when it is 0 and appends when it
   * is above 0.
   */
  private int mPager = 0;

  /**
   * Reloads on broadcast; the spinner is turned on here because onRefresh is called directly
   * rather than by a swipe.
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
    // The view, adapter and data source are built only on the first call; later calls return the
    // same view with its loaded list intact.
    if (rootView == null) {
      dataSource = new RemoteMessageDataSource();
      rootView = inflater.inflate(R.layout.fragment_message_detail, null);
      msgDetailRecycler = (EasyRecyclerView) rootView.findViewById(R.id.msg_detail_recycler);
      alertAdapter = new AlertAdapter(getContext(), false);
      alertAdapter.setMore(R.layout.layout_load_more, this);
      alertAdapter.setNoMore(R.layout.layout_load_no_more, this);
      msgDetailRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
      msgDetailRecycler.setAdapterWithProgress(alertAdapter);
      msgDetailRecycler.setRefreshListener(this);
    }
    return rootView;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // First load, once the host activity exists and the view from onCreateView is in place.
    onRefresh();
  }


  @Override
  public void onNoMoreShow() {

  }

  @Override
  public void onNoMoreClick() {

  }

  @Override
  public void onMoreShow() {
    String cloudToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
    // With no device serial or token no request is sent; stopMore ends the pending load-more.
    if (Config.getIns().getDeviceSerial().isEmpty() || cloudToken == null || cloudToken.isEmpty()) {
      alertAdapter.stopMore();
      return;
    }
    if (!HttpUtil.isNetWorkConnected(getContext())) {
      Toaster.showShort(getContext(), getString(R.string.networkOffline));
      alertAdapter.stopMore();
    } else {
      // The query covers the seven days up to now: startTime copies endTime and moves back 7
      // calendar days at the same time of day.
      Calendar endTime = Calendar.getInstance();
      Calendar startTime = Calendar.getInstance();
      startTime.setTime(endTime.getTime());
      startTime.add(Calendar.DATE, -7);
      // Raised before the call, so the first load-more after a refresh asks for page 1.
      mPager += 1;
      dataSource.getAlertMessage(Config.getIns().getDeviceSerial(), mPager, 15, startTime, endTime, this);
    }
  }

  @Override
  public void onMoreClick() {

  }

  @Override
  public void onRefresh() {
    String cloudToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
    if (Config.getIns().getDeviceSerial().isEmpty() || cloudToken == null || cloudToken.isEmpty()) {
      msgDetailRecycler.setRefreshing(false);
      return;
    }
    // When offline, the refresh is dropped and the empty view shown; the adapter's items are not
    // cleared.
    if (!HttpUtil.isNetWorkConnected(getContext())) {
      Toaster.showShort(getContext(), getString(R.string.networkOffline));
      msgDetailRecycler.setRefreshing(false);
      msgDetailRecycler.showEmpty();
    } else {
      Calendar endTime = Calendar.getInstance();
      Calendar startTime = Calendar.getInstance();
      startTime.setTime(endTime.getTime());
      startTime.add(Calendar.DATE, -7);
      // Reset so that onSuccess clears the old items before adding page 0.
      mPager = 0;
      dataSource.getAlertMessage(Config.getIns().getDeviceSerial(), mPager, 15, startTime, endTime, this);

    }
  }

  @Override
  public void onFail(String errorMsg) {
    // The list is left as it is. A failed load-more steps mPager back and stops the footer.
    Toaster.showShort(getContext(), errorMsg);
    msgDetailRecycler.setRefreshing(false);
    if (mPager > 0) {
      mPager -= 1;
      alertAdapter.stopMore();
    }
  }

  @Override
  public void onSuccess(List<EZAlarmInfo> ezAlarmInfos) {
    if (mPager == 0) {
      alertAdapter.clear();
    }
    // An empty or null page ends paging with stopMore, which also absorbs a null list passed by
    // the data source.
    if (ezAlarmInfos == null || ezAlarmInfos.isEmpty()) {
      alertAdapter.stopMore();
    } else {
      alertAdapter.addAll(ezAlarmInfos);
    }
    msgDetailRecycler.setRefreshing(false);
    // A refresh that returned nothing leaves the adapter empty, so the empty view is shown instead
    // of a blank list.
    if (alertAdapter.getCount() == 0) {
      msgDetailRecycler.showEmpty();
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IntentFilter intentFilter = new IntentFilter("action_refresh_all");
    // The receiver is tied to the fragment's onCreate and onDestroy, not to its view.
    getContext().registerReceiver(refreshReceiver, intentFilter);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    getContext().unregisterReceiver(refreshReceiver);
  }
}
