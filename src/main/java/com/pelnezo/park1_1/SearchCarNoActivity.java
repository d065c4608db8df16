/*
 * Lets the user search parking spaces by typing. Each non-empty edit of the search field starts a
 * GetCarNoInfoTask, which asks HttpBussiness for matching records and unwraps the reply through
 * handleParkQrcodeInfo and a RecordInfo parse. onPostExecute stores the list in mRecords and hands
 * the same list to SearchCarNoAdapter, so list positions and mRecords indexes match. Tapping a row
 * returns that space to the caller with result code 101 and closes the screen. initImageLoader
 * sets up the shared ImageLoader that the adapter uses for row images.
 */
package com.pelnezo.park1_1;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.bean.PlaceNo;
import com.pelnezo.park1_1.bean.QrcodeInfo;
import com.pelnezo.park1_1.bean.RecordInfo;
import com.pelnezo.park1_1.bussiness.HttpBussiness;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import zhy.petrel.hikvision.com.lib_park.BaseActivity;

public class SearchCarNoActivity extends BaseActivity {

    private EditText search_car_no_edit;
    private TextView search_car_no_text;
    private ListView search_car_no_listview;
    private RelativeLayout search_car_no_data_rl;
    private SearchCarNoAdapter mAdapter;
    /**
     * Last list delivered by a task, read by the row click handler; null until a search finishes
     * and after a failed one.
     */
    private List<PlaceNo> mRecords;
    /**
     * Only the newest task is kept here; earlier tasks still run and deliver their own results.
     */
    private GetCarNoInfoTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_car_no);
        initView();
        // The global ImageLoader must be initialized before the adapter calls displayImage. The
        // list stays empty until a search returns, so running this after initView is enough.
        initImageLoader();
    }

    private void initView() {
        ImageView activity_head_back = (ImageView) findViewById(R.id.activity_head_back);
        activity_head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_car_no_edit = (EditText) findViewById(R.id.search_car_no_edit);
        search_car_no_text = (TextView) findViewById(R.id.search_car_no_text);
        // Closes the screen without setting a result, the same as the back arrow.
        search_car_no_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_car_no_data_rl = (RelativeLayout) findViewById(R.id.search_car_no_data_rl);
        search_car_no_listview = (ListView) findViewById(R.id.search_car_no_listview);
        mAdapter = new SearchCarNoAdapter(this);
        search_car_no_listview.setAdapter(mAdapter);

        search_car_no_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text starts no search, so clearing the field leaves the last list on
                // screen.
                if (s != null && !s.toString().equals("")) {
                    // Each change starts a separate task, and whichever task's onPostExecute runs
                    // last decides the list shown.
                    getData(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 列表条目的点击事件
        search_car_no_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes mRecords directly. This matches the clicked row because onPostExecute
                // gives the adapter the same list.
                String placeNo = mRecords.get(position).getSpaceNo();

                Intent intent = new Intent();
                intent.putExtra("spaceNo", placeNo);
                intent.putExtra("startSpaceSyscode", mRecords.get(position).getSpaceSyscode());
                // The caller receives result code 101 with extras spaceNo and startSpaceSyscode.
                // The back and text buttons finish without a result.
                setResult(101, intent);
                finish();

            }
        });
    }

    private void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.threadPriority(3);
        // Keeps only one decoded size per image in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCache(new WeakMemoryCache());
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 设置磁盘缓存大小 50MB
        config.diskCacheSize(50 * 1024 * 1024);
        // 设置具体的显示顺序
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());

    }

    public void getData(String string) {
        mTask = new GetCarNoInfoTask(string);
        mTask.execute();
    }

    /**
     * 搜索车牌条目异步任务
     */
    private class GetCarNoInfoTask extends AsyncTask<Void, Void, List<PlaceNo>> {

        private String mSpaceNumber;

        //本次查询的结果，列表显示后才放入mRecords
        private List<PlaceNo> mResult;

        public GetCarNoInfoTask(String spaceNumber) {
            this.mSpaceNumber = spaceNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<PlaceNo> doInBackground(Void... params) {
            // The response callbacks write this task's own mResult field, and the task returns
            // whatever that field holds when this call returns.
            HttpBussiness.getIns().getCarNumberInfo(mSpaceNumber, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Cleared first so that a reply which fails to unwrap or parse leaves null,
                    // which onPostExecute shows as the no-data state.
                    mResult = null;
                    String carNoString = handleParkQrcodeInfo(responseString);
                    if (!TextUtils.isEmpty(carNoString)) {
                        // handleParkQrcodeInfo returns an empty string when Status is not 200 or
                        // the body is not JSON, so only a usable Params payload reaches the
                        // fastjson parse.
                        RecordInfo recordInfo = JSON.parseObject(carNoString, RecordInfo.class);
                        if (recordInfo != null) {
                            mResult = recordInfo.getRecords();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    mResult = null;
                }
            });
            return mResult;
        }

        @Override
        protected void onPostExecute(List<PlaceNo> result) {
            super.onPostExecute(result);
            mRecords = result;

            // A null result, from a failure or an unusable reply, shows the no-data layout. A
            // non-null list hides it even when the list is empty, and the adapter then shows zero
            // rows.
            if (result != null) {
                search_car_no_data_rl.setVisibility(View.GONE);
            } else {
                search_car_no_data_rl.setVisibility(View.VISIBLE);
            }

            mAdapter.setData(result);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Unwraps the server envelope: for {"Status":200,"Params":...} it returns the Params text. Any
     * other status, a missing Status (optInt gives 0) or a body that is not JSON yields "".
     * Example: a Status of 500 returns "", so the caller skips parsing and the task result stays
     * null.
     */
    private String handleParkQrcodeInfo(String jsonStr) {
        String strQrcodeInfoJson = "";
        Logger.i("handleParkQrcodeInfo", "-------->>>>>>>>>>" + jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int status = jsonObject.optInt("Status");
            if (200 == status) {// 请求通信返回成功
                Type type = new TypeToken<QrcodeInfo>() {
                }.getType();
                Gson gson = new Gson();
                strQrcodeInfoJson = jsonObject.optString("Params");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return strQrcodeInfoJson;
    }
}
