package zhy.petrel.hikvision.com.lib_message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZLeaveMessage;
import com.videogo.util.Utils;

import java.util.Calendar;
import java.util.List;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.HttpUtil;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.widget.refreshlayout.MaterialRefreshLayout;
import zhy.petrel.hikvision.com.lib_common.widget.refreshlayout.MaterialRefreshListener;
import zhy.petrel.hikvision.com.lib_message.adapter.AlertAdapter;
import zhy.petrel.hikvision.com.lib_message.adapter.LeaveAdapter;
import zhy.petrel.hikvision.com.lib_message.adapter.NoticeAdapter;
import zhy.petrel.hikvision.com.lib_message.data.bean.NoticeList;
import zhy.petrel.hikvision.com.lib_message.data.source.MessageDataSource;
import zhy.petrel.hikvision.com.lib_message.data.source.RemoteMessageDataSource;
import zhy.petrel.hikvision.com.lib_message.detail.MessageDetailActivity;
import zhy.petrel.hikvision.com.lib_message.notice.NoticeDetailActivity;
import zhy.petrel.hikvision.com.lib_message.widgets.MyLayoutManager;

public class MessageFragment extends Fragment implements View.OnClickListener{
    private View rootView;
    private MaterialRefreshLayout swipeRefreshLayout;
    private RelativeLayout noMessageLayout;

    private EasyRecyclerView alertRecycler;
    private EasyRecyclerView leaveRecycler;
    private EasyRecyclerView noticeRecycler;
    private AlertAdapter alertAdapter;
    private LeaveAdapter leaveAdapter;
    private NoticeAdapter noticeAdapter;
    private FrameLayout systemAlertLayout;
    private FrameLayout systemLeaveLayout;
    private FrameLayout systemCountLayout;

    private TextView alertNoView;
    private TextView leaveNoView;
    private TextView systemNoView;

    private TextView alertCountView;
    private TextView leaveCountView;

    private boolean isHavaAlarmCount;
    private boolean isHavaVoiceCount;
    private boolean isHavaNotice;

    private MessageDataSource messageDataSource = new RemoteMessageDataSource();

    private LinearLayout msgAlertLayout;
    private LinearLayout msgLeaveLayout;
    private LinearLayout msgSystemLayout;

    // 两个未读消息数
    private int alarmUnreadCount;
    private int voiceUnreadCount;

    private boolean isAlarmUnReadFinish;    // 报警未读消息接口请求完成
    private boolean isAlarmListFinish;      // 报警消息列表接口请求完成

    private boolean isVoiceUnreadFinish;    // 留言未读消息接口请求完成
    private boolean isVoiceListFinish;      // 留言消息列表接口请求完成

    private boolean isNoticeListFinish;     // 系统通知列表接口请求完成

    private int allUnreadCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // 加载布局
            rootView = inflater.inflate(R.layout.fragment_message, null);
            // findViewById、setAdapter等一系列操作
            initView(rootView);
        }
        return rootView;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册广播接收器
        IntentFilter filter = new IntentFilter("action_refresh_all");
        filter.addAction("action_refresh_unread");
        getContext().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 反注册广播接收器
        getContext().unregisterReceiver(refreshReceiver);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_refresh_unread")) {
                updateUnreadInfo();
            } else if (intent.getAction().equals("action_refresh_all")) {
                swipeRefreshLayout.finishRefreshLoadMore();
                refreshData();
            }
        }
    };

    private void refreshData() {
        if (EZOpenSDK.getInstance() == null) {
            return;
        }
        String token = "";
        if (EZOpenSDK.getInstance().getEZAccessToken() != null) {
            token = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
        }
        if (!StringUtils.isStrEmpty(Config.getIns().getDeviceSerial())
                && token != null
                && !token.isEmpty()
                && !StringUtils.isStrEmpty(Config.getIns().getNoticeDeviceId())) {
            if (!HttpUtil.isNetWorkConnected(getContext())) {
                Toaster.showShort(getContext(), getString(R.string.networkOffline));
                swipeRefreshLayout.finishRefresh();
                return;
            }
            isAlarmUnReadFinish = false;
            isAlarmListFinish = false;
            isVoiceListFinish = false;
            isVoiceUnreadFinish = false;
            isNoticeListFinish = false;
            // 日历控件
            Calendar endTime = Calendar.getInstance();
            Calendar startTime = Calendar.getInstance();
            startTime.setTime(endTime.getTime());
            // 此处展示最近7天的消息
            startTime.add(Calendar.DAY_OF_MONTH, -7);
            messageDataSource.getAlertMessage(Config.getIns().getDeviceSerial(), 0, 3, startTime, endTime, new MessageDataSource.CallBack<EZAlarmInfo>() {
                @Override
                public void onFail(String errorMsg) {
                    isAlarmListFinish = true;
                    checkRefreshFinish();
                }

                @Override
                public void onSuccess(List<EZAlarmInfo> data) {
                    alertAdapter.clear();
                    if (data != null && !data.isEmpty()) {
                        systemAlertLayout.setVisibility(View.VISIBLE);
                        alertNoView.setVisibility(View.INVISIBLE);
                        alertAdapter.addAll(data);
                        ViewGroup.LayoutParams params = alertRecycler.getLayoutParams();
                        params.height = Utils.dip2px(BaseAplication.getInstance().getApplicationContext(), 54)
                                * alertAdapter.getCount();
                        alertRecycler.setLayoutParams(params);
                    }
                    if (alertAdapter.getCount() == 0) {
                        systemAlertLayout.setVisibility(View.INVISIBLE);
                        alertNoView.setVisibility(View.VISIBLE);
                    } else {
                        alertRecycler.setVisibility(View.VISIBLE);
                    }
                    isAlarmListFinish = true;
                    checkRefreshFinish();
                }
            });
            messageDataSource.getLeaveMessage(Config.getIns().getDeviceSerial(), 0, 3, startTime, endTime, new MessageDataSource.CallBack<EZLeaveMessage>() {
                @Override
                public void onFail(String errorMsg) {
                    isVoiceListFinish = true;
                    checkRefreshFinish();
                }

                @Override
                public void onSuccess(List<EZLeaveMessage> data) {
                    leaveAdapter.resetPlayStatus();
                    leaveAdapter.clear();
                    if (data != null && !data.isEmpty()) {
                        systemLeaveLayout.setVisibility(View.VISIBLE);
                        leaveNoView.setVisibility(View.INVISIBLE);
                        leaveAdapter.addAll(data);
                        ViewGroup.LayoutParams params = leaveRecycler.getLayoutParams();
                        params.height = Utils.dip2px(BaseAplication.getInstance().getApplicationContext(), 60)
                                * leaveAdapter.getCount();
                        leaveRecycler.setLayoutParams(params);
                    }
                    if (leaveAdapter.getCount() == 0) {
                        systemLeaveLayout.setVisibility(View.INVISIBLE);
                        leaveNoView.setVisibility(View.VISIBLE);
                    } else {
                        leaveRecycler.setVisibility(View.VISIBLE);
                    }
                    isVoiceListFinish = true;
                    checkRefreshFinish();
                }
            });
            messageDataSource.getNoticeMessage(Config.getIns().getNoticeDeviceId(),
                    1, 3, new MessageDataSource.TCallBack<NoticeList>() {
                        @Override
                        public void onFail(String errorMsg) {
                            isNoticeListFinish = true;
                            checkRefreshFinish();
                        }

                        @Override
                        public void onSuccess(NoticeList data) {
                            if (data.getTotal() != 0) {
                                systemCountLayout.setVisibility(View.VISIBLE);
                                systemNoView.setVisibility(View.INVISIBLE);
                            }
                            noticeAdapter.clear();
                            noticeAdapter.addAll(data.getHistoryNotices());
                            ViewGroup.LayoutParams params = noticeRecycler.getLayoutParams();
                            params.height = Utils.dip2px(BaseAplication.getInstance().getApplicationContext(), 53)
                                    * noticeAdapter.getCount();
                            noticeRecycler.setLayoutParams(params);
                            if (noticeAdapter.getCount() == 0) {
                                systemCountLayout.setVisibility(View.INVISIBLE);
                                systemNoView.setVisibility(View.VISIBLE);
                            } else {
                                noticeRecycler.setVisibility(View.VISIBLE);
                            }
                            isNoticeListFinish = true;
                            checkRefreshFinish();
                        }
                    });

            updateUnreadInfo();
        } else {
            swipeRefreshLayout.finishRefresh();
            noMessageLayout.setVisibility(View.VISIBLE);
            allUnreadCount = 0;

            Intent intent = new Intent("action_refresh_menu");
            intent.putExtra("AllUnReadCount", allUnreadCount);
            BaseAplication.getInstance().sendBroadcast(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.msg_alert_layout) {
            Intent intent = new Intent(getContext(), MessageDetailActivity.class);
            intent.putExtra("message_type", Constant.Message_TYPE.ALERT_MESSAGE);
            startActivity(intent);
        } else if (v.getId() == R.id.msg_leave_layout) {
            Intent intent = new Intent(getContext(), MessageDetailActivity.class);
            intent.putExtra("message_type", Constant.Message_TYPE.LEAVE_MESSAGE);
            startActivity(intent);
        } else if (v.getId() == R.id.msg_system_layout) {
            Intent intent = new Intent(getContext(), MessageDetailActivity.class);
            intent.putExtra("message_type", Constant.Message_TYPE.NOTICE_MESSAGES);
            startActivity(intent);
        }
    }

    private void initView(View rootView) {
        systemAlertLayout = (FrameLayout) rootView.findViewById(R.id.system_alert_view);
        noMessageLayout = (RelativeLayout) rootView.findViewById(R.id.no_message_rl);
        alertNoView = (TextView) rootView.findViewById(R.id.alert_no_view);
        msgAlertLayout = (LinearLayout) rootView.findViewById(R.id.msg_alert_layout);
        msgAlertLayout.setOnClickListener(this);

        alertRecycler = (EasyRecyclerView) rootView.findViewById(R.id.alert_recycler_view);


        systemLeaveLayout = (FrameLayout) rootView.findViewById(R.id.system_leave_view);
        leaveNoView = (TextView) rootView.findViewById(R.id.leave_no_view);
        msgLeaveLayout = (LinearLayout) rootView.findViewById(R.id.msg_leave_layout);
        msgLeaveLayout.setOnClickListener(this);
        leaveRecycler = (EasyRecyclerView) rootView.findViewById(R.id.leave_recycler_view);

        systemCountLayout = (FrameLayout) rootView.findViewById(R.id.system_count_view);
        systemNoView = (TextView) rootView.findViewById(R.id.system_no_view);
        msgSystemLayout = (LinearLayout) rootView.findViewById(R.id.msg_system_layout);
        msgSystemLayout.setOnClickListener(this);
        noticeRecycler = (EasyRecyclerView) rootView.findViewById(R.id.system_recycler_view);

        alertCountView = (TextView) rootView.findViewById(R.id.alert_count_view);
        leaveCountView = (TextView) rootView.findViewById(R.id.leave_count_view);

        swipeRefreshLayout =
                (MaterialRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                swipeRefreshLayout.finishRefreshLoadMore();
                refreshData();
            }
        });

        alertAdapter = new AlertAdapter(getContext(), true);
        alertRecycler.setAdapterWithProgress(alertAdapter);
        alertRecycler.setLayoutManager(new MyLayoutManager(getContext()));
        leaveAdapter = new LeaveAdapter(getContext(), true);
        leaveRecycler.setAdapterWithProgress(leaveAdapter);
        leaveRecycler.setLayoutManager(new MyLayoutManager(getContext()));
        noticeAdapter = new NoticeAdapter(getContext(), false);
        noticeRecycler.setAdapterWithProgress(noticeAdapter);
        noticeRecycler.setLayoutManager(new MyLayoutManager(getContext()));

        noticeAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getContext(), NoticeDetailActivity.class);
                intent.putExtra("notice", position);
                intent.putExtra("notice_list", noticeAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        leaveAdapter.resetPlayStatus();
    }

    private void updateUnreadInfo() {
        if (!Config.getIns().getDeviceSerial().isEmpty()) {
            messageDataSource.getAlertUnreadMsg(Config.getIns().getDeviceSerial(), new MessageDataSource.UnreadCallBack() {
                @Override
                public void onFail(String errorMsg) {
                    alarmUnreadCount = 0;
                    isAlarmUnReadFinish = true;
                    checkRefreshFinish();
                }

                @Override
                public void onSuccess(int count) {
                    alarmUnreadCount = count;
                    if (count != 0) {
                        systemAlertLayout.setVisibility(View.VISIBLE);
                        alertNoView.setVisibility(View.INVISIBLE);
                        alertCountView.setVisibility(View.VISIBLE);
                        alertCountView.setText(String.valueOf(count));
                        if (alarmUnreadCount > 99) {
                            alertCountView.setText("99+");
                        }
                    } else {
                        alertCountView.setVisibility(View.INVISIBLE);
                    }
                    isAlarmUnReadFinish = true;
                    checkRefreshFinish();
                }
            });
            messageDataSource.getLeaveUnreadMsg(Config.getIns().getDeviceSerial(), new MessageDataSource.UnreadCallBack() {
                @Override
                public void onFail(String errorMsg) {
                    voiceUnreadCount = 0;
                    isVoiceUnreadFinish = true;
                    checkRefreshFinish();
                }

                @Override
                public void onSuccess(int count) {
                    voiceUnreadCount = count;
                    if (count != 0) {
                        systemLeaveLayout.setVisibility(View.VISIBLE);
                        leaveNoView.setVisibility(View.INVISIBLE);
                        leaveCountView.setVisibility(View.VISIBLE);
                        leaveCountView.setText(String.valueOf(count));
                        if (voiceUnreadCount > 99) {
                            leaveCountView.setText("99+");
                        }
                    } else {
                        leaveCountView.setVisibility(View.INVISIBLE);
                    }
                    isVoiceUnreadFinish = true;
                    checkRefreshFinish();
                }
            });
        }
    }

    private void checkRefreshFinish() {
        if (isAlarmListFinish && isAlarmUnReadFinish
                && isVoiceListFinish && isVoiceUnreadFinish
                && isNoticeListFinish) {
            allUnreadCount = alarmUnreadCount + voiceUnreadCount;
            Intent intent = new Intent("action_refresh_menu");
            intent.putExtra("AllUnReadCount", allUnreadCount);
            BaseAplication.getInstance().sendBroadcast(intent);
            swipeRefreshLayout.finishRefresh();
            if (alertNoView.getVisibility() == View.VISIBLE
                    && leaveNoView.getVisibility() == View.VISIBLE
                    && systemNoView.getVisibility() == View.VISIBLE) {
                noMessageLayout.setVisibility(View.VISIBLE);
            } else {
                noMessageLayout.setVisibility(View.GONE);
            }
        }
    }
}
