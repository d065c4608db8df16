/*
 * Shows the visitor appointment records in a pull-to-refresh expandable list, one group per day.
 * Each resume and each pull from the top requests page 1 and discards earlier records. Each pull
 * from the bottom requests the page in curPage until mTotals records are held. A successful
 * response is parsed by handleVisitorListData, appended to mParamsList and regrouped by
 * AppointmentBusiness into mGroupTitleArr and mChildDataArr, which setListView hands to the
 * adapter. Tapping a record stores it in the AppointmentBusiness singleton and opens the detail
 * screen.
 */
package zhy.petrel.hikvision.com.lib_appoint_new;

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

import zhy.petrel.hikvision.com.lib_appoint.R;
import zhy.petrel.hikvision.com.lib_appoint_new.adapter.AppointmentListAdapter;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.AppointmentInfo;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.AppointmentInfoParam;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.AppointmentParams;
import zhy.petrel.hikvision.com.lib_appoint.library.PullToRefreshBase;
import zhy.petrel.hikvision.com.lib_appoint.library.PullToRefreshExpandableListView;
import zhy.petrel.hikvision.com.lib_appoint_new.utils.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.utils.ActivityUtil;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.HttpUtil;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import com.pelnezo.utils.Toaster;

/*********************************************************************************
 * Description：访客预约主页面,显示访客预约记录等信息
 *
 **********************************************************************************
 */
public class AppointmentMainActivity extends BaseActivity implements View.OnClickListener,
										PullToRefreshBase.OnRefreshListener<ExpandableListView>{

    /**
     * Direction values for exeGetVisitorListTask: START reloads from page 1 and END loads the next
     * page.
     */
    public static final int REFRESH_ORITENTION_START = 0;
    public static final int REFRESH_ORITENTION_END   = 1;

	private static final String TAG = AppointmentMainActivity.class.getName();
	/**
	 * Next page to load on a pull from the bottom; it is set to 2 after a reload, and each
	 * successful pull-up requests it and then adds 1.
	 */
	int curPage=1;
	//每页的记录条数
	int numPerPage=10;
    private final AppointmentMainActivity mActivity = this;
	private AppointmentListAdapter mAdapter;
    private PullToRefreshExpandableListView mExpandListView;
    //记录中总记录数
	private int mTotals;
    /**
     * Every record loaded since the last reload, in response order; it is regrouped from scratch
     * after each response.
     */
    List<AppointmentInfoParam> mParamsList = new ArrayList<AppointmentInfoParam>();
    //分组标题，例如今天、昨天、2016-07-16等日期
    private final ArrayList<String> mGroupTitleArr = new ArrayList<String>();
    //分组显示的访客预约记录
    private final ArrayList<ArrayList<AppointmentInfoParam>> mChildDataArr =
            new ArrayList<ArrayList<AppointmentInfoParam>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_appointment_main_new);
		// initHeadView must run before initView, because initView sets the title through the head
		// bar's title view.
		initHeadView();
		initView();
	}

	/**
	 * 获取访客列表网络请求
	 */
	private void exeGetVisitorListTask(final int oritention) {
		// Offline, no request is sent; the current data is redrawn and any refresh animation is
		// ended.
		if (!HttpUtil.isNetWorkConnected(this)) {
			Logger.i(TAG, "network offline! exeGetVisitorListTask: off-line");
			getVisitorFinish();
			return;
		}
        int TempCurPage = 0;
        // A reload always asks for page 1, whatever curPage holds.
        if (oritention == AppointmentMainActivity.REFRESH_ORITENTION_START) {
            TempCurPage = 1;
        }else {
            TempCurPage = curPage;
        }
		LoadingUtil.show(this, R.string.loading_txt);
        AppointmentBusiness.getIns().getVisitorListNew(TempCurPage, numPerPage, new NetCallBack(mActivity, true) {
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LoadingUtil.cancel();
				super.onSuccess(statusCode, headers, responseString);
                //重置页码，清空所有记录表，重新加载
				if (oritention == AppointmentMainActivity.REFRESH_ORITENTION_START) {
                    // Page 1 has loaded, so the next pull-up asks for page 2; the old records are
                    // dropped before the new page is appended.
                    curPage = 2;
                    //开获取最新记录，清空所有数据
                    mParamsList.clear();
				} else {
                    //设置下一页，以便进行加载
					curPage = curPage + 1;
				}
				// curPage has already moved on at this point, even when the body cannot be parsed.
				handleVisitorListData(responseString);
                getVisitorFinish();
			}
			
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				LoadingUtil.cancel();
				Logger.i(TAG, "getVisitorList:onFailure,arg2=" + responseString + ", arg3=" + throwable.getMessage());
                // On failure curPage and the data are unchanged, so the same page is requested
                // again next time.
                getVisitorFinish();
			}
		});
	}

	/**
	 * 获取访客记录list列表完成后执行，以便刷新List列表
	 */
	private void getVisitorFinish() {
        setListView();
        // A load started from onResume is not a pull, so the refresh animation is only ended when
        // one is running.
        if (mExpandListView.isRefreshing()) {
            mExpandListView.onRefreshComplete();
        }
	}

    /**
     * 新增AppointmentListAdapter，设置访家列表
     */
    private void setListView() {
        // The adapter is created once and afterwards only given data, since the same list objects
        // are refilled in place.
        if(mAdapter==null){
            mAdapter = new AppointmentListAdapter(mActivity);
            mExpandListView.getRefreshableView().setAdapter(mAdapter);
        }

        //设置数据并刷新
        mAdapter.setData(mGroupTitleArr, mChildDataArr);
        mAdapter.notifyDataSetChanged();

        //展开所有分组
        int groupCount = mAdapter.getGroupCount();
        // Groups are rebuilt on every load, so each one is expanded again to keep all records
        // visible.
        if (0 != groupCount) {
            for (int i = 0; i < groupCount; i++) {
                mExpandListView.getRefreshableView().expandGroup(i);
            }
        }
    }

	private void initView() {
		mExpandListView = (PullToRefreshExpandableListView) findViewById(R.id.list_appointment_main);
		View listEmptyView = findViewById(R.id.txt_empty);
		View imgViewAdd = findViewById(R.id.imgview_appointment_add);
		//添加点击事件，跳转到访客添加界面
		imgViewAdd.setOnClickListener(this);
		//父列表点击不做处理
		mExpandListView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group header never collapses it.
                return true;
            }
        });
        //子列表点击跳转访客详情页面
        mExpandListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The positions index the same grouped lists the adapter shows.
                AppointmentInfoParam info = mChildDataArr.get(groupPosition).get(childPosition);
                if (info != null) {
                    Intent intent = new Intent(mActivity, AppointmentInfoActivity.class);
                    intent.putExtra("AppointmentInfoTitleKey", 2);
                    intent.putExtra("APPOINT_INFO_KEY", true);
                    // The record is passed through the singleton rather than the intent and is
                    // stored just before the detail screen starts.
                    AppointmentBusiness.getIns().setmAppointmentInfoParam(info);
                    mActivity.startActivity(intent);
                }
                return true;
            }
        });
		mExpandListView.getRefreshableView().setEmptyView(listEmptyView);
		//设置下拉刷新监听事件
		mExpandListView.setOnRefreshListener(this);
		setTitleText(R.string.appointment_main_title);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
			exeGetVisitorListTask(AppointmentMainActivity.REFRESH_ORITENTION_START);
		} else {
            // Example: with a total of 23 and 20 loaded, the next page is requested; with 23
            // loaded, a toast is shown instead.
            if (mParamsList.size() >= mTotals) {
                //无法再加载时，toast
                Toaster.showShort(this, R.string.no_more_data);

                // No request is sent, so the refresh animation must be ended here or it keeps
                // spinning.
                if (mExpandListView.isRefreshing()) {
                    mExpandListView.onRefreshComplete();
                }
            } else {
                //可以继续加载更多
                exeGetVisitorListTask(AppointmentMainActivity.REFRESH_ORITENTION_END);
            }
		}
	}

    private void handleVisitorListData(String strContent) {
        if (TextUtils.isEmpty(strContent)) {
            Logger.i(TAG, "handleVisitorListData: strContent is empty");
            return;
        }
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<AppointmentInfo>(){}.getType();
            // Any exception from parsing, or from a response whose visitor list is missing, is
            // caught and printed below.
            AppointmentInfo appointmentInfo = gson.fromJson(strContent, type);
            if (appointmentInfo != null) {
                if (appointmentInfo.getParams() != null) {
                    AppointmentParams appointmentParams = appointmentInfo.getParams();
                    List<AppointmentInfoParam> paramsList = appointmentParams.getVisitors();
                    mTotals = appointmentParams.getTotal();
                    //每次获取的数据都拼接到数据尾部
                    mParamsList.addAll(paramsList);
                    Logger.i(TAG, "paramsList's size=" + mParamsList.size());
                    //进行分组预约记录
                    AppointmentBusiness.getIns().groupAppointmentInfoByDay(mParamsList, mGroupTitleArr, mChildDataArr);
                    Logger.i(TAG, "groupTitleArr=" + mGroupTitleArr.toString());
                    Logger.i(TAG, "childDataArr=" + mChildDataArr.toString());
                } else {
                    // A response without params empties the shown groups but leaves mParamsList as
                    // it is.
                    mGroupTitleArr.clear();
                    mChildDataArr.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	protected void onResume() {
		// Page 1 is loaded each time the screen returns to the foreground, for example after the
		// add screen closes.
		super.onResume();
		//进入主界面，加载去访客信息
        exeGetVisitorListTask(REFRESH_ORITENTION_START);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		//添加按钮事件
		if (viewId == R.id.imgview_appointment_add) {
			ActivityUtil.startActivity(mActivity, AppointmentAddActivity.class);
		}
	}
}
