/*
 * Shows the user's visitor appointments as a day-grouped, always-expanded list that loads from the
 * server in pages and supports pull-to-refresh from the top and load-more from the bottom.
 * onResume and pull-down request page 1, and pull-up requests curPage. A successful response
 * updates curPage, is parsed by handleVisitorListData into mParamsList, and is regrouped by
 * AppointmentBusiness into mGroupTitleArr and mChildDataArr. getVisitorFinish then pushes those
 * same list objects to the adapter and closes the pull indicator. Tapping an eligible child passes
 * the item through the AppointmentBusiness singleton to the detail screen.
 */
package zhy.petrel.hikvision.com.lib_appoint;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import zhy.petrel.hikvision.com.lib_appoint.adapter.AppointmentListAdapter;
import zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfo;
import zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam;
import zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentParams;
import zhy.petrel.hikvision.com.lib_appoint.library.PullToRefreshBase;
import zhy.petrel.hikvision.com.lib_appoint.library.PullToRefreshExpandableListView;
import zhy.petrel.hikvision.com.lib_appoint.utils.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.utils.ActivityUtil;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.HttpUtil;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import com.pelnezo.utils.Toaster;

/**
 * 
 * @Description:访客预约主界面
 */
public class AppointmentMainActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ExpandableListView> {

    private static final String TAG = AppointmentMainActivity.class.getName();
    /**
     * Direction flags for exeGetVisitorListTask: START reloads page 1 and replaces the accumulated
     * list, and END requests curPage and appends to it.
     */
    public static final  int REFRESH_ORITENTION_START = 0;
    public static final  int REFRESH_ORITENTION_END = 1;

    private PullToRefreshExpandableListView mExpandListView;

    private AppointmentListAdapter mAdapter;

    /**
     * Next page to request on load-more. A successful refresh sets it to 2 and each successful
     * load-more increments it. Example: a refresh loads page 1 and sets 2, then two pull-ups
     * request pages 2 and 3, leaving 4.
     */
    int curPage = 1;
    int numPerPage = 10;
    /**
     * Total count reported by the server, which onRefresh compares with mParamsList.size() to
     * decide whether another page exists.
     */
    private int mTotals;

    /**
     * Hides BaseActivity's mActivity with a field of this class's own type; both refer to the same
     * instance.
     */
    private final AppointmentMainActivity mActivity = this;
    //存放数据
    List<AppointmentInfoParam> mParamsList = new ArrayList<AppointmentInfoParam>();
    //组
    private final ArrayList<String> mGroupTitleArr = new ArrayList<String>();
    //组里的成员对象
    private final ArrayList<ArrayList<AppointmentInfoParam>> mChildDataArr
            = new ArrayList<ArrayList<AppointmentInfoParam>>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initHeadView must run before initView, because initView calls setTitleText, which uses
        // the title view that only initHeadView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_appointment_main);
        initHeadView();
        initView();
    }

    //从网上获取访客列表信息
    private void exeGetVisitorListTask(final int oritention) {
        if (!HttpUtil.isNetWorkConnected(this)) {
            Logger.i(TAG, "network offline! exeGetVisitorListTask: off-line");
            // When offline, no request is sent and no callback runs, so the pull indicator is
            // closed here.
            getVisitorFinish();
            return;
        }
        // The page number is chosen without touching curPage; curPage changes only on success, so
        // a failed request keeps the paging position.
        int TempCurPage;
        if (oritention == REFRESH_ORITENTION_START) {
            TempCurPage = 1;
        } else {
            TempCurPage = curPage;
        }
        AppointmentBusiness.getIns().getVisitorList(TempCurPage, numPerPage, new NetCallBack(mActivity, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                // After a page-1 load the next page is 2. The list is cleared before parsing so
                // the fresh page replaces old rows instead of being appended to them.
                if(oritention == REFRESH_ORITENTION_START) {
                    curPage = 2;
                    mParamsList.clear();

                } else {
                    // Incremented only on success, so a failed load-more retries the same page
                    // next time.
                    curPage++;
                }

                handleVisitorListData(responseString);
                getVisitorFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.i(TAG, "getVisitorList:onFailure,arg2=" + responseString + ", arg3=" + throwable.getMessage());
                // A failure leaves all data as it was, but the list is still rebound and the pull
                // indicator is still closed.
                getVisitorFinish();
            }
        });
    }


    /**
     * The indicator is closed only if one is showing, since the load from onResume is not started
     * by a pull.
     */
    private void getVisitorFinish() {
        setListView();
        if(mExpandListView.isRefreshing()) {
            mExpandListView.onRefreshComplete();
        }
    }

    /**
     * The adapter is created and attached once. Each later call hands it the same two group lists
     * again and notifies it, then every group is expanded.
     */
    private void setListView() {
        if(mAdapter == null) {
            mAdapter = new AppointmentListAdapter(mActivity);
            mExpandListView.getRefreshableView().setAdapter(mAdapter);
        }

        mAdapter.setData(mGroupTitleArr, mChildDataArr);
        mAdapter.notifyDataSetChanged();

        //展开所有分组
        int groupCount = mAdapter.getGroupCount();
        if(groupCount != 0) {
            for(int i=0; i<groupCount; i++) {
                mExpandListView.getRefreshableView().expandGroup(i);
            }
        }
    }


    private void initView() {

        mExpandListView = (PullToRefreshExpandableListView) findViewById(R.id.list_appointment_main);
        //无数据时，显示无预约记录
        View listEmptyView = findViewById(R.id.txt_empty);
        View imgViewAdd = findViewById(R.id.imgview_appointment_add);
        imgViewAdd.setOnClickListener(this);
        //不可展开分组
        mExpandListView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Consuming every group click stops groups from collapsing, so they stay as
            // setListView expanded them.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        //点击进入详情
        mExpandListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

                // Positions map straight into mChildDataArr because the adapter was given these
                // same lists in setListView.
                AppointmentInfoParam info = mChildDataArr.get(groupPosition).get(childPosition);
                if(info != null) {
                    // Only these three statuses open the detail screen; any other value, including
                    // a cancelled entry, does nothing.
                    if("1".equals(info.getVisitorStatus()) || "2".equals(info.getVisitorStatus()) || "3".equals(info.getVisitorStatus())) {//0-取消 1-未到 2-已到 3-未同意
                        Intent intent = new Intent(mActivity, AppointmentInfoActivity.class);
                        intent.putExtra("AppointmentInfoTitleKey", 2);
                        intent.putExtra("APPOINT_INFO_KEY", true);
                        // The selected item travels through the AppointmentBusiness singleton
                        // rather than the Intent, so it is set before the activity starts.
                        AppointmentBusiness.getIns().setmAppointmentInfoParam(info);
                        mActivity.startActivity(intent);
                    }
                }
                // Returns true for every child, handled or not.
                return true;
            }
        });

        // The no-records text shows whenever the adapter reports no items.
        mExpandListView.getRefreshableView().setEmptyView(listEmptyView);
        mExpandListView.setOnRefreshListener(this);
        setTitleText(R.string.appointment_main_title);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

        // The pull direction picks the request: from the start reloads page 1, and from the end
        // loads more.
        if(PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
            //往下拉刷新,应刷新为第一页，重新设置curPage
            exeGetVisitorListTask(REFRESH_ORITENTION_START);

        } else {
            //判断是否加载更多
            if (mParamsList.size() >= mTotals) {
                Toaster.showShort(this, R.string.no_more_data);
                // The indicator must be closed here, since no callback will run to close it.
                if(mExpandListView.isRefreshing()) {
                    mExpandListView.onRefreshComplete();
                }
            } else {
                exeGetVisitorListTask(REFRESH_ORITENTION_END);
            }
        }

    }

    /**
     * Parses the response as an AppointmentInfo with Gson and merges it into the list state. An
     * empty string only logs. A parse exception is printed, and whatever was changed before the
     * throw, such as mTotals or the earlier clear, stays as it is.
     */
    private void handleVisitorListData(String strContent) {
        if (TextUtils.isEmpty(strContent)) {
            Logger.i(TAG, "handleVisitorListData: strContent is empty");
        } else {

            //解析string数据
            try {
                Gson gson = new Gson();

                Type type = new TypeToken<AppointmentInfo>() {}.getType();
                AppointmentInfo appointmentInfo = gson.fromJson(strContent, type);

                if(appointmentInfo != null) {

                    if(appointmentInfo.getParams() != null) {
                        AppointmentParams appointmentParams = appointmentInfo.getParams();
                        List<AppointmentInfoParam> paramsList = appointmentParams.getVisitors();
                        mTotals = appointmentParams.getTotal();
                        // A response without a visitors array wipes the accumulated rows and
                        // groups. The list is still regrouped below, now from an empty list.
                        if(paramsList == null)
                        {
                            //无数据时清空
                            mParamsList.clear();
                            mGroupTitleArr.clear();
                            mChildDataArr.clear();
                        }
                        else//如果有值则加入mParamsList，准备分组
                        mParamsList.addAll(paramsList);

                        Logger.i(TAG, "paramsList's size=" + mParamsList.size());
                        //按照日期分组
                        AppointmentBusiness.getIns().groupAppointmentInfoByDay(mParamsList, mGroupTitleArr, mChildDataArr);
                        Logger.i(TAG, "groupTitleArr=" + mGroupTitleArr.toString());
                        Logger.i(TAG, "childDataArr=" + mChildDataArr.toString());

                    }
                    else
                    {
                        //无数据时清空分组
                        mGroupTitleArr.clear();
                        // With no params object only the groups are cleared; mParamsList and
                        // mTotals keep their earlier values.
                        mChildDataArr.clear();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads from page 1 every time the screen becomes visible, so rows added or changed on
        // other screens appear on return.
        exeGetVisitorListTask(REFRESH_ORITENTION_START);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.imgview_appointment_add) {
            //跳到创建预约
            ActivityUtil.startActivity(mActivity, AppointmentAddActivity.class);
        }
    }
}
