/*
 * Drives a parking web interface hosted in a WebView. It configures the view, exposes a JavaScript
 * bridge, and tracks which page has finished loading, so it can switch the title, the QR button
 * and the Back key behaviour per page. loadHomePage asks the back end for the portal URL through
 * HttpBussiness. The answer, like scan results, is posted as a numbered message to MsgHandler,
 * which does the WebView work. The object is a singleton, and init must run before any other call
 * because it supplies the activity and WebView that the other methods use. webviewUrl, which
 * onPageFinished updates, is the state that onBack and the title logic rely on.
 */
package com.pelnezo.park1_1.bussiness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.example.bluetooth.le.iBeaconClass;
import com.pelnezo.application.Config;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core.AsyncHttpExecute;
import com.pelnezo.asynchttp.NetCallBack;
import com.pelnezo.db.IBeaconDeviceStore;
import com.pelnezo.db.bean.GeoServerInfoCollect;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.IOnLoadPage;
import com.pelnezo.park1_1.MapParkActivity;
import com.pelnezo.park1_1.WebAppInterface;
import com.pelnezo.park1_1.bean.CarInfo;
import com.pelnezo.park1_1.bean.CodeInfo;
import com.pelnezo.park1_1.bean.JsonResult;
import com.pelnezo.utils.BluetoothUtils;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkBussiness {

    private static final String TAG = ParkBussiness.class.getName();

    private AlertDialog floorDialog;
    private IBeaconDeviceStore deviceStore;
    private IBeaconDeviceStore mDeviceStore;
    private ArrayList<GeoServerInfoCollect> geoServerInfoList;

    /**
     * True while the last finished page URL contains the find-car page name.
     */
    private boolean isCurrentCarNumSearch;

    /**
     * True while the last finished page URL contains the map page path.
     */
    private boolean isCurrentMapShown;

    private boolean isNeedCheckFloorInBleScan;

    private BluetoothUtils mBluetoothUtils;

    //app_index.html url地址
    private String homePageUrl;

    private boolean isQrcodeLocation;

    private double[] location;

    /**
     * Created in the constructor with Handler's no-argument form, so it is bound to the Looper of
     * the thread that first calls getIns.
     */
    private final MsgHandler mHandler;

    private Activity mActivity;

    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    private IOnLoadPage onLoadPage;

    private JSONArray optJSONObject;

    private ProgressBar progressbar;

    private Class<? extends Activity> qrcodeActivityCls;

    private Activity qrcodeActivity;

    //二维码点击的按钮，我们需要根据当前的url地址判断采用是否隐藏
    private View qrcodeButton;

    //webview 此前浏览的url
    private String webviewPreviousUrl;

    //webview current loading url
    private String webviewUrl;

    //停车主界面
    private WebView wvParkMap;

    private HomePageCallback mHomePageCallback;

    private static final String APP_CACAHE_DIRNAME = "/webcache";

    interface QUERYWXPAY {
        String BILLINDEXCODE = "billIndexCode";
        String MIME_TYPE = "mimeType";
        String SESSIONID = "sessionID";
        String UERID = "userID";
        String RESERVEBILL = "reserveBill";
    }

    private static final String SUB_URL_MAP = "/ol3/ol3.html";

    private static final String SUB_URL_FIND_CAR = "app_find_car.html";

    private static final String SUB_URL_ORDER_CARPORT = "app_order_carport.html";

    private static final String SUB_URL_ORDER_CARPORT_BILL = "app_order_carport_bill.html";

    private static final String SUB_URL_HOME_PAGE = "app_index.html";

    private static final String SUB_URL_PAY = "app_pay.html";

    private static ParkBussiness mParkBussiness;

    private final int BLE_ORIGON_DATA_FREQUENT = 1500;
    private final int ONE_THOUSAND_MSE = 1000;
    private final ArrayList<iBeaconClass.iBeacon> originBeaconDataList;

    public static synchronized ParkBussiness getIns() {
        if (mParkBussiness == null) {
            mParkBussiness = new ParkBussiness();
        }
        return mParkBussiness;
    }

    private boolean mIsFast;
    /**
     * Private, so getIns is the only way to get an instance; fields set here survive every later
     * init call.
     */
    private ParkBussiness() {
        mCarInfo = new CarInfo();
        geoServerInfoList = null;
        mHandler = new MsgHandler();
        originBeaconDataList = new ArrayList<iBeaconClass.iBeacon>();
    }

    /**
     * Because the object is a singleton, this form leaves mIsFast as an earlier init set it, which
     * is false if it was never set.
     */
    public void init(Activity activity, WebView webView) {
        mActivity = activity;
        wvParkMap = webView;
        mBluetoothUtils = new BluetoothUtils(mActivity);
        initWebView();
    }

    /**
     * mIsFast changes only onBack on the order-carport page: when true, Back ends the screen
     * instead of calling the page's wenBack script.
     */
    public void init(Activity activity, WebView webView, boolean isFast) {
        mActivity = activity;
        wvParkMap = webView;
        mIsFast = isFast;
        mBluetoothUtils = new BluetoothUtils(mActivity);
        initWebView();
    }

    /**
     * Removes any earlier bar from the current WebView before adding a new one, so repeated init
     * calls do not stack bars.
     */
    private void initProgressBar() {
        if (progressbar != null) {
            wvParkMap.removeView(progressbar);
        }
        progressbar = new ProgressBar(mActivity, null,
                android.R.attr.progressBarStyleHorizontal);
        // AbsoluteLayout parameters are width, height, x and y: the bar is full width, 24 pixels
        // high, and moved up 7 pixels so it sits along the top edge.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 24, 0, -7));
        wvParkMap.addView(progressbar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSet = wvParkMap.getSettings();
        //JavaScript代码是否执行
        webSet.setJavaScriptEnabled(true);
        webSet.setDefaultTextEncodingName("UTF-8");
        // Pages are always fetched from the network rather than from the WebView cache.
        webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebAppInterface mWebAppInterface = new WebAppInterface(mActivity, mHandler);

        // Page script reaches WebAppInterface under this global name, and the interface gets
        // mHandler so its calls can be passed to MsgHandler.
        wvParkMap.addJavascriptInterface(
                mWebAppInterface
                , "HIKVISION_PARK_LIB_ANDROID");
        // Must run before the clients are set, because their callbacks dereference progressbar
        // without a null check.
        initProgressBar();
        wvParkMap.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri current = Uri.parse(String.valueOf(view.getUrl()));
                Uri target = Uri.parse(url);
                if (TextUtils.equals(current.getScheme(), target.getScheme())
                        && TextUtils.equals(current.getAuthority(), target.getAuthority())) {
                    view.loadUrl(url);// 同源页面使用当前WebView处理跳转
                } else {
                    // 其他站点交给系统浏览器，不在带本地接口的WebView中打开
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
                }
                // Returning true stops the WebView loading the URL itself; same-origin links load
                // only through the explicit loadUrl above.
                return true;// true表示此事件在此处被处理，不需要再广播
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 设置进度条的可见
                progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.i(TAG, "onPageFinished--->" + url);
                // Shifts the current URL into the previous one, so the next check can see whether
                // navigation just left the map page.
                webviewPreviousUrl = webviewUrl;
                webviewUrl = url;
                isCurrentCarNumSearch = webviewUrl.contains(SUB_URL_FIND_CAR);
                isCurrentMapShown = webviewUrl.contains(SUB_URL_MAP);
                // For example, going from .../ol3/ol3.html to app_index.html drops every queued
                // handler message, hides the QR button and clears the QR-location flag.
                if (!TextUtils.isEmpty(webviewPreviousUrl) && webviewPreviousUrl.contains(SUB_URL_MAP) && !(webviewUrl.contains(SUB_URL_MAP))) {
                    onDestory();
                    if(!(qrcodeButton == null)&& qrcodeButton.getVisibility() == View.VISIBLE){
                        qrcodeButton.setVisibility(View.GONE);
                    }
                    isQrcodeLocation = false;
                }
                // The QR button is shown only while the map page is current; gotoUrl and message
                // 101 hide it until the map loads again.
                if(isCurrentMapShown){
                    if(!(qrcodeButton == null)){
                        qrcodeButton.setVisibility(View.VISIBLE);
                    }
                }
                if (isCurrentCarNumSearch && mOnTitleChangedListener != null) {
                    mOnTitleChangedListener.onTitleChanged(getActivity().getResources().getString(R.string.title_find_car));
                }

                // Both the home page and the find-car page replace the title with a fixed string
                // resource instead of the page title.
                if(webviewUrl.contains(SUB_URL_HOME_PAGE) && mOnTitleChangedListener != null){
                    mOnTitleChangedListener.onTitleChanged(getActivity().getResources().getString(R.string.park_pay));
                }
                progressbar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        wvParkMap.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // A native dialog replaces the WebView alert, and returning true tells the WebView
                // not to show its own.
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setMessage(message);
                b.setTitle(R.string.title_hint);
                // Not cancelable, so the page's alert can end only through OK, which calls
                // confirm.
                b.setCancelable(false);
                b.show();
                return true;
            }
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden as well as updated; lower values only move the bar.
                if (newProgress >= 100) {
                    progressbar.setProgress(newProgress);
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(mOnTitleChangedListener != null){
                    // A page whose title equals the park_title string is shown under the park_pay
                    // text; any other title is passed through unchanged.
                    if(title.equals(mActivity.getString(R.string.park_title))){
                        mOnTitleChangedListener.onTitleChanged(getActivity().getResources().
                                getString(R.string.park_pay));
                    }else {
                        mOnTitleChangedListener.onTitleChanged(title);
                    }
                }
            }
        });

    }

    /**
     * 刷新webview
     * 参数：URL地址
     */
    public void gotoUrl(String url) {
        // Hides the QR button at once; onPageFinished shows it again only if the new URL is the
        // map page.
        wvParkMap.loadUrl(url);
        if (!(qrcodeButton == null)) {
            qrcodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the caller may close the screen; otherwise the page or its history has
     * handled Back. The bill page gets getBack('order') and stays open. The pay page steps back in
     * history, or closes when there is none.
     */
    public boolean onBack() {
        boolean canFinish = false;
        Logger.i(TAG, "onBack called");
        if (!TextUtils.isEmpty(webviewUrl) && webviewUrl.contains(SUB_URL_ORDER_CARPORT_BILL)) {
            wvParkMap.loadUrl(String.format("javascript:getBack('%s')", "order"));
        } else if (!TextUtils.isEmpty(webviewUrl) && webviewUrl.contains(SUB_URL_ORDER_CARPORT)) {
            if (mIsFast) {
                canFinish = true;
            } else {
                wvParkMap.loadUrl("javascript:wenBack()");
            }
        } else if (!TextUtils.isEmpty(webviewUrl) && webviewUrl.contains(SUB_URL_PAY)) {
            Logger.i(TAG, "onBack: handling app_pay");
            if (wvParkMap.canGoBack()) {
                wvParkMap.goBack();
            } else {
                canFinish = true;
            }
        } else if (!TextUtils.isEmpty(webviewUrl) && webviewUrl.contains(SUB_URL_HOME_PAGE) || goBack()) {
            canFinish = true;
        }
        return canFinish;
    }

    /**
     * Returns true only when the WebView has no history left; otherwise it performs one back step.
     */
    private boolean goBack() {
        boolean canFinish = false;
        Logger.i(TAG, "goBack called");
        if (wvParkMap.canGoBack()) {
            wvParkMap.goBack();
        } else {
            canFinish = true;

        }
        return canFinish;
    }

    /***
     * 加载停车主界面Portal，mimeType:"json",userID,sessionID
     */
    public void loadHomePage(HomePageCallback homePageCallback) {
        // A null argument keeps the earlier callback, which then still receives onLoadFinish for
        // this request.
        if (homePageCallback != null) {
            this.mHomePageCallback = homePageCallback;
            mHomePageCallback.onLoadStart();
        }
        Logger.i(TAG, "loadHomePage called");
        //结果集
        final JsonResult result = new JsonResult();
        HttpBussiness.getIns().getPortalUrl(new NetCallBack(mActivity) {

            @Override
            public void onFailure(int statusCode, Header[] header, String responseString, Throwable throwable) {
                Logger.i(TAG, "onFailure called, arg2=" + responseString + ", arg3=" + throwable.getMessage());
                result.setSuccess(false);
                result.setDescription(throwable.getMessage());
                try {
                    // The failure body is read as a status number. A non-numeric or null body
                    // throws NumberFormatException, which is caught, so the status is not set.
                    result.setStatus(Integer.valueOf(responseString));
                } catch (NumberFormatException exception) {
                    Logger.i(TAG, "getPortalUrl: status code error!");
                }
                if(mHomePageCallback != null){
                    mHomePageCallback.onLoadFinish(result);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.i(TAG, "response=" + responseString);
                // Success here means only that the HTTP request succeeded; the JSON below may
                // still fail to parse.
                result.setSuccess(true);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    //服务器回应码
                    result.setStatus(obj.optInt("Status"));
                    result.setDescription(obj.optString("Description"));
                    //返回参数
                    result.setParams(obj.getString("Params"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setDescription(null);
                    result.setParams(null);
                }
                if (wvParkMap != null && result.getParams() != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 101;
                    Bundle data = new Bundle();
                    data.putString("home_page_url", result.getParams());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
                if(mHomePageCallback != null){
                    mHomePageCallback.onLoadFinish(result);
                }
            }
        });

    }

    private CarInfo mCarInfo;

    /**
     * The car details travel to MapParkActivity as a raw JSON string extra named carInfo.
     */
    private void searchCar(String strCarInfoJson) {
        Intent intent = new Intent(mActivity, MapParkActivity.class);
        intent.putExtra("carInfo", strCarInfoJson);
        mActivity.startActivity(intent);
    }

    /**
     * Drops every pending message and callback on mHandler, including a queued home page load or
     * scan result; the WebView itself is not touched.
     */
    public void onDestory() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 清除webvieew缓存
     */
    private void clearWebViewCache() {
        wvParkMap.clearCache(true);
        wvParkMap.clearHistory();
    }

    /**
     * 微信支付结果
     * 参数：url接口："/msp/mobile/queryWxpayOrder"
     * mimeType:"json",userID,billIndexCode:"订单编号",reserveBill
     */
    public void queryWxPayResult(String reserveBill, String userId, String billIndexCode,
                                 TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        // reserveBill is added as the number 1 only when the argument is exactly "1"; any other
        // value leaves the field out.
        if (!StringUtils.isStrEmpty(reserveBill) && reserveBill.equals("1")) {
            params.put(QUERYWXPAY.RESERVEBILL, 1);
        }
        params.put(QUERYWXPAY.SESSIONID, "");
        params.put(QUERYWXPAY.UERID, userId);
        params.put(QUERYWXPAY.MIME_TYPE, "json");
        params.put(QUERYWXPAY.BILLINDEXCODE, billIndexCode);
        String url = "https://" + Config.getMspHost() + "/msp/mobile/queryWxpayOrder";
        // RequestParams.toString renders the parameters as a query string, so this logs the full
        // request including the user ID.
        Logger.i(TAG, "queryWxpayOrder:url--->" + url + "?" + params.toString());
        AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
    }

    public String getParkHomePageUrl() {
        String gotoUrl = "";
        return gotoUrl;
    }

    /**
     * Within this class, listeners only ever receive isSuccess true with DEFAULT; the two error
     * codes are not produced here.
     */
    public interface OnCodeInfoListener {

        public static final int DEFAULT = -1;   //DEFAULT_STATE

        public static final int ERR_NOT_SAME_FLOOR = 1;  //NOT_SAME_FLOOR 不是同一个楼层

        public static final int ERR_CODE_ERROR = 2;

        public void onCodeInfoChecked(boolean isSuccess, int errorCode);
    }

    /**
     * 为二维码扫描注册参数
     */
    public void regQrcodeScanInfo(View view, Class<? extends Activity> activityCls) {
        // Later page changes show or hide this view, so it must be registered before pages load
        // for the map-only visibility to apply.
        this.qrcodeButton = view;
        this.qrcodeActivityCls = activityCls;
    }

    private OnCodeInfoListener codeInfoListener;
    private CodeInfo codeInfo;

    /**
     * Replaces any earlier listener and scan activity. The content goes in the bundle and
     * codeCondition in arg1, and the message is lost if onDestory runs before it is handled.
     */
    public void scanCodeSuccess(Activity activity, int codeCondition, String strCodeContent, OnCodeInfoListener listener){
        this.qrcodeActivity = activity;
        this.codeInfoListener = listener;
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("park_code", strCodeContent);
        msg.setData(bundle);
        msg.what = 103;
        msg.arg1 = codeCondition;
        mHandler.sendMessage(msg);

    }

    /**
     * 以结果返回的扫码内容 (结果码 101, "codeResult") 与扫码界面直接交来的一样填入页面
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code becomes codeCondition. The listener is null, so only the page is filled
        // and no callback is made.
        if (resultCode == 101 && data != null && !TextUtils.isEmpty(data.getStringExtra("codeResult"))) {
            scanCodeSuccess(mActivity, requestCode, data.getStringExtra("codeResult"), null);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public boolean isCurrentMapShown() {
        return isCurrentMapShown;
    }

    public boolean isCurrentCarNumSearch() {
        return isCurrentCarNumSearch;
    }

    public boolean isNeedCheckFloorInBleScan() {
        return isNeedCheckFloorInBleScan;
    }

    public Class<? extends Activity> getQrcodeActivityCls() {
        return qrcodeActivityCls;
    }

    public MsgHandler getHandler() {
        return mHandler;
    }

    @SuppressLint("HandlerLeak")
    public class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    //app_index.html
                    Bundle data = msg.getData();
                    if (data != null && !TextUtils.isEmpty(data.getString("home_page_url"))) {
                        // Remembered so that message 108 can return to the portal later without
                        // asking the back end again.
                        homePageUrl = data.getString("home_page_url");
                        wvParkMap.loadUrl(homePageUrl);
                        if (!(qrcodeButton == null)) {
                            qrcodeButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 102:
                    // The message carries the car JSON in obj rather than in the bundle; an empty
                    // string opens nothing.
                    String strJson = (String) msg.obj;
                    if(!TextUtils.isEmpty(strJson)){
                        searchCar(strJson);
                    }
                    break;
                case 103:
                    String codeContent = msg.getData().getString("park_code");

                    Logger.i(TAG, "codeContent:" + codeContent);
                    int arg1 = msg.arg1;
                    if (!TextUtils.isEmpty(codeContent)) {
                        // The listener is told of success before the page receives the code.
                        if (codeInfoListener != null) {
                            codeInfoListener.onCodeInfoChecked(true,OnCodeInfoListener.DEFAULT);
                        }
                        // 扫码内容放入JS字符串前转义
                        String safeCode = codeContent.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        wvParkMap.loadUrl(String.format("javascript:inputCode('%s')", safeCode));
                    }
                    break;
                case 107:
                    // Steps back in page history and closes the activity only when no history is
                    // left.
                    if (goBack()) {
                        mActivity.finish();
                    }
                    break;
                case 108:
                    // Returns to the portal if one was loaded, otherwise asks the page to go back
                    // through its own getBack script.
                    if (!TextUtils.isEmpty(homePageUrl))
                        wvParkMap.loadUrl(homePageUrl);
                    else
                        wvParkMap.loadUrl("javascript:getBack()");
                    break;
            }

        }
    }

    /**
     * Public and optional; every use in this class checks it for null first.
     */
    public OnTitleChangedListener mOnTitleChangedListener;

    public void setOnTitleChangedListener(OnTitleChangedListener mOnTitleChangedListener) {
        this.mOnTitleChangedListener = mOnTitleChangedListener;
    }

    public interface OnTitleChangedListener {
        void onTitleChanged(String title);
    }


    /**
     * onLoadStart fires synchronously inside loadHomePage before the request. onLoadFinish fires
     * once per response, on success and on failure alike.
     */
    public interface HomePageCallback{
        public void onLoadStart();
        public void onLoadFinish(JsonResult result);
    }
}
