/*
 * Lists the outdoor units that belong to the indoor device passed as the indoorDevice extra.
 * initView sets up pull-to-refresh, the back button and the list, then fetches the outdoor list by
 * the indoor device's serial. Each successful fetch refills the adapter, stretches the ListView to
 * its full content height, and caches the response as JSON in Config, where CallInActivity reads
 * it back. Tapping a row opens OutDoorLiveActivity for that unit. The registered broadcast only
 * redraws the list, and it is unregistered in onDestroy.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_common.widget.refreshlayout.MaterialRefreshLayout;
import zhy.petrel.hikvision.com.lib_common.widget.refreshlayout.MaterialRefreshListener;
import zhy.petrel.hikvision.com.lib_zhy.adapter.OutDoorAdapter;
import zhy.petrel.hikvision.com.lib_zhy.bean.InnerDoorDevice;
import zhy.petrel.hikvision.com.lib_zhy.dataSource.RemoteZhyDataSource;
import zhy.petrel.hikvision.com.lib_zhy.dataSource.ZhyDataSource;

import cybeza.isms.hikvision.com.zhyjtalklib.bean.OutDoorDevice;

public class IndoorDetailActivity extends Activity {
    private InnerDoorDevice mIndoorDevice;
    private ArrayList<OutDoorDevice> mOutDoorDeviceList;
    private ListView mOutDoorListView;
    private OutDoorAdapter mOutDoorAdapter;
    private ZhyDataSource mZhyDataSource;
    /**
     * The loading dialog appears only on the first fetch; this flag is never reset, so later pulls
     * show only the refresh layout's indicator.
     */
    private boolean mIsShowLoading = false;
    private MaterialRefreshLayout mMaterialRefreshLayout;
    private ImageView mDefaultImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_detail);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_REFRESH_INDOORDETAIL);
        registerReceiver(mBroadcastReceiver, intentFilter);
        // May be null; then getOutDoorList does nothing and row taps are ignored.
        mIndoorDevice = (InnerDoorDevice) getIntent().getSerializableExtra("indoorDevice");
        initView();
    }

    public void initView() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getOutDoorList();
                // Runs right after the request starts rather than when it returns; finishRefresh
                // in onSuccess ends the pull indicator.
                materialRefreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onfinish() {
                super.onfinish();
            }
        });
        mOutDoorListView = (ListView) findViewById(R.id.outdoor_listView);
        ImageView activity_head_back = (ImageView) findViewById(R.id.activity_head_back);
        activity_head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mOutDoorAdapter = new OutDoorAdapter(this);
        mOutDoorListView.setAdapter(mOutDoorAdapter);
        mOutDoorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // mOutDoorDeviceList stays null until the first successful fetch, so taps before
                // that do nothing.
                if (mIndoorDevice != null && mOutDoorDeviceList != null && mOutDoorDeviceList.get(position) != null) {
                    Intent intent = new Intent(IndoorDetailActivity.this, OutDoorLiveActivity.class);
                    intent.putExtra("deviceName", mOutDoorDeviceList.get(position).getDeviceName());
                    intent.putExtra("deviceNo", mOutDoorDeviceList.get(position).getDeviceNo());
                    intent.putExtra("deviceSerial", mIndoorDevice.getDeviceSerial());
                    // Tells the live screen that it was opened from this list.
                    intent.putExtra("indoorDeailJoin", true);
                    // A device type of 12 sets isCamera to true; every other type sets it to
                    // false.
                    if (mOutDoorDeviceList.get(position).getDeviceType() == 12) {
                        intent.putExtra("isCamera", true);
                    } else {
                        intent.putExtra("isCamera", false);
                    }
                    startActivity(intent);
                }
            }
        });
        mZhyDataSource = new RemoteZhyDataSource();
        getOutDoorList();
    }

    public void getOutDoorList() {
        if (mIndoorDevice != null) {
            if (!mIsShowLoading) {
                LoadingUtil.show(this);
                mIsShowLoading = true;
            }
            // Only onSuccess is handled here, so the loading dialog is cancelled only when a fetch
            // succeeds.
            mZhyDataSource.getOutDoorDeviceList(mIndoorDevice.getDeviceSerial(), new ZhyDataSource.OutDoorListCallBack() {
                @Override
                public void onSuccess(ArrayList<OutDoorDevice> outDoorDevices) {
                    LoadingUtil.cancel();
                    // A new list is built on every success; a null or empty response leaves it
                    // empty instead of null.
                    mOutDoorDeviceList = new ArrayList<>();
                    mMaterialRefreshLayout.finishRefresh();
                    if (outDoorDevices != null && outDoorDevices.size() > 0) {
                        for (int i = 0; i < outDoorDevices.size(); i++) {
                            mOutDoorDeviceList.add(outDoorDevices.get(i));
                        }
                    }
                    mOutDoorAdapter.addDatas(mOutDoorDeviceList);
                    // Sizing runs after the adapter gets its data, because the measurement reads
                    // the adapter's current rows.
                    setListViewHeightBasedOnChildren(mOutDoorListView);
                    mOutDoorAdapter.notifyDataSetChanged();
                    // The raw response is serialised, so a null response is cached as the text
                    // "null"; CallInActivity skips that value.
                    String outDoorString = JSON.toJSONString(outDoorDevices);
                    Config.getIns().setOutDoorList(outDoorString);
                }

            });
        }

    }

    /**
     * Sets the ListView height to the sum of its rows plus the dividers. Each row is measured with
     * measure(0, 0), which uses unspecified specs. For example, 3 rows of 100px with a 2px divider
     * give 300 + 2 * 2 = 304. The view must already have layout params, because they are read and
     * changed in place.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        if (listView == null) {
            return;
        }
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // max(count - 1, 0) keeps an empty list at height 0 instead of minus one divider.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only redraws rows from the current data; no new fetch is made.
            if (action.equals(Constant.ACTION_REFRESH_INDOORDETAIL)) {
                if (mOutDoorAdapter != null) {
                    mOutDoorAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause for session tracking and logs a list-view event on each
        // resume.
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "homeList");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
