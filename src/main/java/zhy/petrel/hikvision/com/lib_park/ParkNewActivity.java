/*
 * Newer parking screen with the same header, back handling and load task as ParkActivity, plus an
 * optional "gotoUrl" intent extra. Without the extra, ParkBussiness is initialised with false and
 * the home page is loaded on an AsyncTask when online. With it, ParkBussiness is initialised with
 * true and sent straight to that URL, so the home page task never runs. Titles fall back to
 * park_pay. MobclickAgent records a "park" event on each creation and tracks resume and pause.
 */
package zhy.petrel.hikvision.com.lib_park;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.pelnezo.application.Initializer;
import com.pelnezo.park1_1.bean.JsonResult;
import com.pelnezo.park1_1.bussiness.ParkBussiness;
import com.pelnezo.park1_1.bussiness.WxPayBusiness;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.HttpUtil;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import zhy.petrel.hikvision.com.lib_common.data.Config;

/**
 * 停车场主页新版
 */
public class ParkNewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ParkNewActivity.class.getName();
    private final ParkNewActivity mActivity = this;
    private LoadParkHomePageTask mLoadParkHomePageTask;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_park_map);
        initHeadView();
        initView();
        // The extra is read once here. The same value chooses both the init flag and, further
        // down, whether to load the home page or open the URL.
        String gotoUrl = getIntent().getStringExtra("gotoUrl");

        //设置服务器地址
        Initializer.getInstance().setHostAddress(
                Config.getIns().getServerAddress(),
                Config.getIns().getServerPort());

        //初始化“停车主页”，传入了gotoUrl时按外部入口初始化
        if (StringUtils.isStrEmpty(gotoUrl)) {
            ParkBussiness.getIns().init(mActivity, mWebView, false);
        } else {
            ParkBussiness.getIns().init(mActivity, mWebView, true);
        }
        //页面标题变化时更新标题栏
        ParkBussiness.getIns().setOnTitleChangedListener(new ParkBussiness.OnTitleChangedListener() {
            @Override
            public void onTitleChanged(String gotoWebUrl) {
                // The blank page and a title equal to the park_title string are both shown as
                // park_pay. Any other title is written to the header as it is.
                if ("about:blank".equalsIgnoreCase(gotoWebUrl)) {
                    setTitleText(R.string.park_pay);
                } else if (gotoWebUrl.equals(getString(R.string.park_title))) {
                    setTitleText(R.string.park_pay);
                } else {
                    setTitleText(gotoWebUrl);
                }
            }
        });

        //注册微信信息
        WxPayBusiness.getIns().registAppId("YOUR_WX_APP_ID");

        //注册二维码扫描信息
        ParkBussiness.getIns().regQrcodeScanInfo(getRightBtn(), ParkNewQrcodeScanActivity.class);

        //注册userId
        WxPayBusiness.getIns().registUserId(Config.getIns().getUserID());

        // This step runs only after the title listener, user id and scan info are registered
        // above, so they are in place before any page starts loading.
        if (StringUtils.isStrEmpty(gotoUrl)) {
            exeLoadParkHomePageTask();
        } else {
            ParkBussiness.getIns().gotoUrl(gotoUrl);
        }

        // The event is counted once per creation, so recreating the activity, for example on a
        // rotation, logs it again.
        MobclickAgent.onEvent(this, "park");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        // The header starts as park_pay and is later changed by the title listener set in
        // onCreate.
        setTitleText(R.string.park_pay);
        setMenuImage(R.drawable.park_qrcode_scan);
        getRightBtn().setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.wv_park_map);

    }

    @Override
    protected void onClickBack() {
        boolean canFinish = ParkBussiness.getIns().onBack();
        if (canFinish) {
            finish();
        }
    }

    @Override
    protected void onClickMenu() {
        Intent intent = new Intent(mActivity, ParkNewQrcodeScanActivity.class);
        intent.putExtra("CODE_SCAN_KEY", 1);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        boolean canFinish = ParkBussiness.getIns().onBack();
        if (canFinish) {
            super.onBackPressed();
        }
    }

    private void exeLoadParkHomePageTask() {
        if (!HttpUtil.isNetWorkConnected(mActivity)) {
            Logger.i(TAG, "exeLoadParkHomePageTask: off-line");
        } else {
            mLoadParkHomePageTask = new LoadParkHomePageTask();
            // A freshly created task is still pending, so this check passes and execute runs once
            // per call.
            if (mLoadParkHomePageTask.getStatus() != AsyncTask.Status.RUNNING) {
                mLoadParkHomePageTask.execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        // Unlike onCreate, this uses the two-argument init without the external-entry flag. It
        // runs right after onCreate on first start and again each time the screen returns.
        ParkBussiness.getIns().init(mActivity, mWebView);
        // MobclickAgent.onResume here and MobclickAgent.onPause in onPause are paired, so the
        // analytics session covers the time this screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        if (mLoadParkHomePageTask != null) {
            // cancel(true) interrupts a running loadHomePage, and clearing the field releases the
            // inner task that holds this activity.
            mLoadParkHomePageTask.cancel(true);
            mLoadParkHomePageTask = null;
        }
        super.onDestroy();
    }

    //加载“停车主页”
    private class LoadParkHomePageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // loadHomePage runs off the main thread with callbacks that only log. The task always
            // returns true, and onPostExecute ignores it.
            ParkBussiness.getIns().loadHomePage(new ParkBussiness.HomePageCallback() {
                @Override
                public void onLoadStart() {
                    Logger.i(TAG, "onLoadStart");
                }

                @Override
                public void onLoadFinish(JsonResult result) {
                    Logger.i(TAG, "onLoadFinish, result=" + result);
                }
            });
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

}
