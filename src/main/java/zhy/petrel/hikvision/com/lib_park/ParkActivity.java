/*
 * Hosts the parking home page, a WebView driven by the ParkBussiness singleton. onCreate builds
 * the header and points Initializer at the server from Config. It then binds ParkBussiness to this
 * activity and WebView, routes page titles into the header, and registers the user id and the scan
 * activity. Finally it loads the home page on an AsyncTask when the device is online. Header back
 * and system back both ask ParkBussiness.onBack whether the screen may close, and activity results
 * are forwarded to it.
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

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;

/**
 * 停车场主页
 */
public class ParkActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ParkActivity.class.getName();
    /**
     * Typed as ParkActivity, this field hides the Activity-typed mActivity inherited from
     * BaseActivity.
     */
    private final ParkActivity mActivity = this;
    private LoadParkHomePageTask mLoadParkHomePageTask;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_park_map);
        // initHeadView must run before initView, because initView calls setTitleText and
        // setMenuImage, whose header fields stay null until initHeadView sets them.
        initHeadView();
        initView();

        //设置服务器地址
        Initializer.getInstance().setHostAddress(
                Config.getIns().getServerAddress(),
                Config.getIns().getServerPort());

        //初始化“停车主页”
        ParkBussiness.getIns().init(mActivity, mWebView);
        //页面标题变化时更新标题栏
        ParkBussiness.getIns().setOnTitleChangedListener(new ParkBussiness.OnTitleChangedListener() {
            @Override
            public void onTitleChanged(String gotoWebUrl) {
                // The blank page shows park_title. Any other value is written to the header
                // TextView as it is.
                if ("about:blank".equalsIgnoreCase(gotoWebUrl)) {
                    setTitleText(R.string.park_title);
                } else {
                    setTitleText(gotoWebUrl);
                }
            }
        });

        //注册微信信息
        WxPayBusiness.getIns().registAppId("YOUR_WX_APP_ID");
        WxPayBusiness.getIns().registUserId(Config.getIns().getUserID());

        //注册二维码扫描信息
        ParkBussiness.getIns().regQrcodeScanInfo(getRightBtn(), ParkQrcodeScanActivity.class);

        exeLoadParkHomePageTask();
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
        setTitleText(R.string.park_title_default);
        setMenuImage(R.drawable.park_qrcode_scan);
        // The scan icon is set but the button starts hidden. The same button is later passed to
        // ParkBussiness through regQrcodeScanInfo.
        getRightBtn().setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.wv_park_map);

    }

    @Override
    protected void onClickBack() {
        // The activity closes only when ParkBussiness.onBack returns true. On false, the press is
        // left to ParkBussiness and the screen stays open.
        boolean canFinish = ParkBussiness.getIns().onBack();
        if (canFinish) {
            finish();
        }
    }

    @Override
    protected void onClickMenu() {
        Intent intent = new Intent(mActivity, ParkQrcodeScanActivity.class);
        intent.putExtra("CODE_SCAN_KEY", 1);
        startActivity(intent);
    }

    private void exeLoadParkHomePageTask() {
        // When offline, the page is not loaded and nothing retries it later; only a log line is
        // written.
        if (!HttpUtil.isNetWorkConnected(mActivity)) {
            Logger.i(TAG, "exeLoadParkHomePageTask: off-line");
        } else {
            mLoadParkHomePageTask = new LoadParkHomePageTask();
            // A task created on the line above has not started yet, so this check passes and the
            // task runs once per call.
            if (mLoadParkHomePageTask.getStatus() != AsyncTask.Status.RUNNING) {
                mLoadParkHomePageTask.execute();
            }
        }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //将结果转交给ParkBussiness处理
        ParkBussiness.getIns().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        // Rebinding on every resume points the shared singleton back at this activity and WebView.
        // This matters because ParkNewActivity calls init on the same getIns() instance.
        ParkBussiness.getIns().init(mActivity, mWebView);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        if (mLoadParkHomePageTask != null) {
            // cancel(true) also interrupts the worker thread if loadHomePage is still running.
            // Clearing the field drops the reference to the inner task, which holds this activity.
            mLoadParkHomePageTask.cancel(true);
            mLoadParkHomePageTask = null;
        }
        super.onDestroy();
    }

    //加载“停车主页”
    private class LoadParkHomePageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // loadHomePage runs on the task's worker thread, and its callbacks here only log. The
            // task returns true whatever the outcome, so onPostExecute has nothing to act on.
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
