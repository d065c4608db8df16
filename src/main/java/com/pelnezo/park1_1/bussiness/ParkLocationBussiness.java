/*
 * Drives the car-finding screen as a lazily created singleton. init binds the WebView, navigation
 * image and page callbacks, and must come before the methods that load pages. searchCar records
 * the car, loads the map and fetches beacons and floor maps in the background; LocateReply turns a
 * scanned code or chosen space into a start position, then a route. Every network result is posted
 * to MsgHandler on the main looper, which updates shared state and reloads the map. Between
 * onResume and onPause, a BLE scan keeps the strongest known beacon for getSearchBluetooth.
 */
package com.pelnezo.park1_1.bussiness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.bluetooth.le.iBeaconClass;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnezo.application.Config;
import com.pelnezo.db.IBeaconDeviceStore;
import com.pelnezo.db.bean.GeoServerInfoCollect;
import com.pelnezo.park1_1.IOnLoadPage;
import com.pelnezo.park1_1.WebAppInterface;
import com.pelnezo.park1_1.bean.CarInfo;
import com.pelnezo.park1_1.bean.CodeInfo;
import com.pelnezo.park1_1.bean.QrcodeInfo;
import com.pelnezo.utils.BluetoothUtils;

import org.apache.http.Header;

import java.net.URLEncoder;
import java.util.List;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;

/**
 * 找车：地图页面、扫车位码或蓝牙信标定位、到车辆的路线、缴费
 */
public class ParkLocationBussiness {

    private static final String TAG = ParkLocationBussiness.class.getSimpleName();

    /**
     * Map page path; only loaded URLs containing it trigger the page load callbacks.
     */
    private static final String SUB_URL_MAP = "/ol3/ol3.html";
    private static final String SUB_URL_PAY = "app_pay.html";
    /**
     * Query key that marks a map URL as the route view from a located start.
     */
    private static final String QRCODE_SYSCODE = "qrcodeSyscode";

    /**
     * 支付页扫码 (MapQrcodeScanActivity) 的请求码与结果码
     */
    private static final int REQUEST_SCAN_COUPON = 101;

    /**
     * Message codes for MsgHandler: beacon and floor data arrived, a start and route were found,
     * or a lookup failed.
     */
    private static final int MSG_BEACON_INFO = 10;
    private static final int MSG_CODE_LOCATED = 11;
    private static final int MSG_CODE_ERROR = 12;

    private static ParkLocationBussiness sInstance;

    private final Handler mHandler;
    /**
     * Filled from the beacon info response and read by the scan callback.
     */
    private final IBeaconDeviceStore mDeviceStore = new IBeaconDeviceStore();
    /**
     * Floor map layers of the current car park; null until the beacon info response arrives.
     */
    private List<GeoServerInfoCollect> mGeoServerInfos;

    private Activity mActivity;
    private WebView mWebView;
    private ImageView mNavImage;
    private IOnLoadPage mOnLoadPage;
    private WebAppInterface mMapInterface;
    private WebAppInterface mPayInterface;
    private BluetoothUtils mBluetoothUtils;

    private CarInfo mCarInfo;
    private CodeInfo mCodeInfo;
    /**
     * Caller waiting for a locate result; it is cleared after one answer, so each listener hears
     * at most once.
     */
    private OnCodeInfoListener mCodeInfoListener;
    /**
     * 信号最强的已知信标
     */
    private iBeaconClass.iBeacon mNearestBeacon;
    /**
     * Store entry for mNearestBeacon; both fields are written together under this object's lock.
     */
    private IBeaconDeviceStore.Device mNearestDevice;

    public OnTitleChangedListener mOnTitleChangedListener;

    /**
     * Runs for each scan result; advertisements that are not iBeacons, or are not in the store,
     * are ignored.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            iBeaconClass.iBeacon beacon = iBeaconClass.fromScanData(device, rssi, scanRecord);
            if (beacon == null) {
                return;
            }
            IBeaconDeviceStore.Device known = mDeviceStore.find(beacon.proximityUuid, beacon.major, beacon.minor);
            if (known == null) {
                return;
            }
            synchronized (ParkLocationBussiness.this) {
                // Compares the store's Device objects, so same is true when the current nearest
                // beacon reports again.
                boolean same = mNearestBeacon != null && mNearestDevice == known;
                // A known beacon wins when there is none yet, when it is the current one, or when
                // it is stronger. With the nearest at -70, another at -65 takes over; if the
                // nearest then drops to -80, it stays until another beats -80.
                if (mNearestBeacon == null || same || rssi > mNearestBeacon.rssi) {
                    mNearestBeacon = beacon;
                    mNearestDevice = known;
                }
            }
        }
    };

    public static synchronized ParkLocationBussiness getIns() {
        if (sInstance == null) {
            sInstance = new ParkLocationBussiness();
        }
        return sInstance;
    }

    private ParkLocationBussiness() {
        // MsgHandler runs on the main looper, so results posted from background callbacks are
        // handled on the UI thread.
        mHandler = new MsgHandler();
    }

    /**
     * 绑定找车界面的 WebView 与导航图片
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init(Activity activity, WebView webView, ImageView navImage, IOnLoadPage onLoadPage) {
        mActivity = activity;
        mWebView = webView;
        mNavImage = navImage;
        mOnLoadPage = onLoadPage;
        // Created only here, so onResume and onPause do nothing before init.
        mBluetoothUtils = new BluetoothUtils(activity);
        mMapInterface = new WebAppInterface(activity, mHandler, 1);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // Pages are always loaded from the network, never from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.addJavascriptInterface(mMapInterface, WebAppInterface.HIKVISION_PARK_LIB_ANDROID);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // If getUrl is null, String.valueOf gives "null", which has no scheme, so the link
                // opens outside.
                Uri current = Uri.parse(String.valueOf(view.getUrl()));
                Uri target = Uri.parse(url);
                if (TextUtils.equals(current.getScheme(), target.getScheme())
                        && TextUtils.equals(current.getAuthority(), target.getAuthority())) {
                    view.loadUrl(url);
                } else {
                    // 其他站点交给系统浏览器，不在带本地接口的WebView中打开
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
                }
                // Returning true in both branches means the WebView never follows a link on its
                // own.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mOnLoadPage == null || url == null || !url.contains(SUB_URL_MAP)) {
                    return;
                }
                // The qrcodeSyscode parameter, added by mapUrl after a code is located, marks the
                // route view; without it the page is the plain find-car map.
                if (url.contains(QRCODE_SYSCODE)) {
                    mOnLoadPage.onCheckRouterTitle();
                } else {
                    mOnLoadPage.onFindCarTitle();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles go to the listener only if setOnTitleChangedListener was called.
                if (mOnTitleChangedListener != null) {
                    mOnTitleChangedListener.onTitleChanged(title);
                }
            }
        });
    }

    public void setOnTitleChangedListener(OnTitleChangedListener listener) {
        mOnTitleChangedListener = listener;
    }

    /**
     * 页面传来的车辆信息：记下车牌、楼层、车位、图片，打开地图，取停车场的信标与楼层地图
     */
    public void searchCar(String carInfoJson) {
        CarInfo carInfo = null;
        try {
            carInfo = JSON.parseObject(carInfoJson, CarInfo.class);
        } catch (JSONException e) {
            Logger.e(TAG, "searchCar: bad car info " + carInfoJson);
        }
        // The previous car and route are dropped before the null check, so a failed parse clears
        // them too.
        mCarInfo = carInfo;
        mCodeInfo = null;
        if (carInfo == null) {
            return;
        }
        Config.getIns().setPlateNo(carInfo.getPlateNo());
        Config.getIns().setFloor(carInfo.getFloorName());
        Config.getIns().setSpaceNo(carInfo.getSpaceNo());
        Config.getIns().setImagePath(carInfo.getVehicleUrl());
        // Loads the map without a start code, so onPageFinished reports the find-car view.
        mWebView.loadUrl(mapUrl(null));

        final int parkId = carInfo.getParkId();
        // The fetch runs on the shared executor, and its Params are posted rather than applied
        // here, so the store and floor list change only inside MsgHandler.
        BaseApplication.LIMITED_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpBussiness.getIns().getBeaconInfo(parkId, new Reply() {
                    @Override
                    void onParams(JSONObject params) {
                        mHandler.obtainMessage(MSG_BEACON_INFO, params).sendToTarget();
                    }
                });
            }
        });
    }

    /**
     * 导航图片：车辆照片
     */
    public void displayImage(String path) {
        if (mNavImage == null || TextUtils.isEmpty(path)) {
            return;
        }
        // The path is appended to the image URL as it is, without encoding.
        ImageLoader.getInstance().displayImage(picUrl(path), mNavImage);
    }

    /**
     * 打开当前车辆的缴费页
     */
    public void payCar() {
        if (mCarInfo == null) {
            return;
        }
        // The plate is URL-encoded as UTF-8, so spaces or non-ASCII characters stay inside one
        // query value.
        String url = "https://" + Config.getMspHost() + "/msp/mobile/park/app_pay.html?plateNo="
                + encode(mCarInfo.getPlateNo());
        mPayInterface = new WebAppInterface(mActivity, 2, url);
        // The pay page gets its own interface object, registered under the same JavaScript name.
        mWebView.addJavascriptInterface(mPayInterface, WebAppInterface.HIKVISION_PARK_LIB_ANDROID);
        mWebView.loadUrl(url);
    }

    /**
     * 支付页扫到的券码填入页面
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan, or one without codeResult, changes nothing.
        if (requestCode == REQUEST_SCAN_COUPON && resultCode == REQUEST_SCAN_COUPON && data != null) {
            String code = data.getStringExtra("codeResult");
            if (!TextUtils.isEmpty(code)) {
                // The code is escaped to stay inside the single-quoted JavaScript argument: a'b
                // becomes inputCode('a\'b').
                mWebView.loadUrl(String.format("javascript:inputCode('%s')", escape(code)));
            }
        }
    }

    /**
     * 从选中的车位出发找车
     */
    public void exeSearchStaticMap(final String startSpaceSyscode) {
        // Without a car or a start code, nothing is requested and no callback fires.
        if (mCarInfo == null || TextUtils.isEmpty(startSpaceSyscode)) {
            return;
        }
        final String recordSyscode = mCarInfo.getRecordSyscode();
        BaseApplication.LIMITED_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the same two-step LocateReply as a scanned code but does not set
                // mCodeInfoListener.
                HttpBussiness.getIns().getQrCodeInfoForSysCode(startSpaceSyscode, recordSyscode,
                        new LocateReply(recordSyscode));
            }
        });
    }

    /**
     * 扫到车位码：查码所在位置，再查到车辆的路线；码无效时回 ERR_CODE_ERROR
     */
    public void scanCodeSuccess(Activity activity, int codeCondition, final String code, OnCodeInfoListener listener) {
        // The listener is stored before the car check and must not be null; without a car it is
        // answered at once with failure and DEFAULT.
        mCodeInfoListener = listener;
        if (mCarInfo == null) {
            listener.onCodeInfoChecked(false, OnCodeInfoListener.DEFAULT);
            return;
        }
        final String recordSyscode = mCarInfo.getRecordSyscode();
        BaseApplication.LIMITED_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // recordSyscode was read on the calling thread, so a later searchCar does not
                // change this request.
                HttpBussiness.getIns().getQrCodeInfo(code, recordSyscode, new LocateReply(recordSyscode));
            }
        });
    }

    /**
     * 车辆所在楼层的地图服务 (页面初始化地图用)
     */
    public String getGeoServerInfoByFloorId() {
        if (mCarInfo == null || mGeoServerInfos == null) {
            return "";
        }
        // The first layer whose floor id equals the car's floor wins; "" when none matches.
        for (GeoServerInfoCollect info : mGeoServerInfos) {
            if (info.getFloorId() == mCarInfo.getFloorId()) {
                return JSON.toJSONString(info);
            }
        }
        return "";
    }

    /**
     * 最近一次定位的起点与路线
     */
    public String getCodeSuccess() {
        // "" until a start and route are located for the current car; searchCar resets it.
        return mCodeInfo == null ? "" : JSON.toJSONString(mCodeInfo);
    }

    /**
     * 蓝牙信标定位：信号最强的已知信标的楼层与位置
     */
    public synchronized String getSearchBluetooth() {
        // Locked with the scan callback, so device and beacon are read as a pair; since both are
        // always set together, mNearestBeacon is non-null here.
        if (mNearestDevice == null) {
            return "";
        }
        JSONObject position = new JSONObject();
        position.put("floorId", mNearestDevice.getFloorId());
        position.put("lat", mNearestDevice.getLat());
        position.put("lng", mNearestDevice.getLng());
        position.put("rssi", mNearestBeacon.rssi);
        // The JSON carries floorId, lat, lng and the beacon's latest rssi.
        return position.toJSONString();
    }

    public void onResume() {
        if (mBluetoothUtils != null) {
            // Scanning runs only while the screen is resumed.
            mBluetoothUtils.startLeScan(mLeScanCallback);
        }
    }

    public void onPause() {
        if (mBluetoothUtils != null) {
            mBluetoothUtils.stopLeScan(mLeScanCallback);
        }
    }

    public void onDestory() {
        // Only queued messages are dropped; a reply that arrives later is still handled.
        mHandler.removeCallbacksAndMessages(null);
        synchronized (this) {
            mNearestBeacon = null;
            mNearestDevice = null;
        }
    }

    private String mapUrl(String qrcodeSyscode) {
        String url = "https://" + Config.getMspHost() + "/msp/mobile/park" + SUB_URL_MAP + "?recordSyscode="
                + encode(mCarInfo.getRecordSyscode());
        if (qrcodeSyscode != null) {
            url += "&" + QRCODE_SYSCODE + "=" + encode(qrcodeSyscode);
        }
        return url;
    }

    private static String picUrl(String path) {
        return "https://" + Config.getMspHost() + "/msp/mobile/getPic?url=" + path;
    }

    private static String encode(String value) {
        try {
            // Null becomes "", and an encoding failure also yields "", leaving the query value
            // empty.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String escape(String code) {
        // Backslashes are doubled first, so the escapes added after are not doubled again; line
        // breaks become \n and \r.
        return code.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 信封 {"Status","Description","Params"}：Status 为 200 时交出 Params，否则 onError
     */
    private abstract static class Reply extends TextHttpResponseHandler {

        /**
         * Called only with a non-null Params object.
         */
        abstract void onParams(JSONObject params);

        /**
         * The default only logs; subclasses override it to report the failure.
         */
        void onError(String description) {
            Logger.i(TAG, "request failed: " + description);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            JSONObject obj;
            try {
                // A body that is not JSON goes to onError as raw text.
                obj = JSON.parseObject(responseString);
            } catch (JSONException e) {
                onError(responseString);
                return;
            }
            // HTTP success alone is not enough: {"Status":500,"Description":"x"} calls
            // onError("x"), and a missing Status reads as 0, so it fails too.
            if (obj != null && obj.getIntValue("Status") == 200 && obj.getJSONObject("Params") != null) {
                onParams(obj.getJSONObject("Params"));
            } else {
                onError(obj == null ? responseString : obj.getString("Description"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Transport failures pass the HTTP status and the throwable's text.
            onError(statusCode + " " + throwable);
        }
    }

    /**
     * 起点位置查到后查路线，结果交给主线程
     */
    private class LocateReply extends Reply {
        private final String mRecordSyscode;

        LocateReply(String recordSyscode) {
            mRecordSyscode = recordSyscode;
        }

        @Override
        void onParams(JSONObject params) {
            // Params are mapped onto QrcodeInfo by field name.
            final QrcodeInfo start = params.toJavaObject(QrcodeInfo.class);
            // The route request is chained inside this callback, so it starts only after the start
            // position is known.
            HttpBussiness.getIns().getSearchRoutes(start.getFloorId(), start.getLat(), start.getLng(), mRecordSyscode,
                    new Reply() {
                        @Override
                        void onParams(JSONObject route) {
                            CodeInfo codeInfo = new CodeInfo();
                            codeInfo.setStart(start);
                            codeInfo.setRoute(route.toJSONString());
                            // The result crosses to the main thread through mHandler, where the
                            // fields read by the UI are updated.
                            mHandler.obtainMessage(MSG_CODE_LOCATED, codeInfo).sendToTarget();
                        }

                        @Override
                        void onError(String description) {
                            super.onError(description);
                            // A failed route lookup is reported the same way as a bad code.
                            mHandler.sendEmptyMessage(MSG_CODE_ERROR);
                        }
                    });
        }

        @Override
        void onError(String description) {
            super.onError(description);
            // Any failure of the position lookup also ends in MSG_CODE_ERROR.
            mHandler.sendEmptyMessage(MSG_CODE_ERROR);
        }
    }

    @SuppressLint("HandlerLeak")
    private class MsgHandler extends Handler {

        MsgHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BEACON_INFO:
                    // Missing "beacons" empties the store through setDevices(null); missing
                    // "floors" nulls the list, so getGeoServerInfoByFloorId returns "".
                    JSONObject params = (JSONObject) msg.obj;
                    mDeviceStore.setDevices(params.getJSONArray("beacons") == null ? null
                            : params.getJSONArray("beacons").toJavaList(IBeaconDeviceStore.Device.class));
                    mGeoServerInfos = params.getJSONArray("floors") == null ? null
                            : params.getJSONArray("floors").toJavaList(GeoServerInfoCollect.class);
                    break;
                case MSG_CODE_LOCATED:
                    mCodeInfo = (CodeInfo) msg.obj;
                    // The listener is answered once and then cleared.
                    if (mCodeInfoListener != null) {
                        mCodeInfoListener.onCodeInfoChecked(true, OnCodeInfoListener.DEFAULT);
                        mCodeInfoListener = null;
                    }
                    if (mWebView != null && mCarInfo != null) {
                        // Reloading with the start's space code makes onPageFinished report the
                        // route view.
                        mWebView.loadUrl(mapUrl(mCodeInfo.getStart().getSpaceSyscode()));
                    }
                    break;
                case MSG_CODE_ERROR:
                    // With no waiting listener, the error is dropped.
                    if (mCodeInfoListener != null) {
                        mCodeInfoListener.onCodeInfoChecked(false, OnCodeInfoListener.ERR_CODE_ERROR);
                        mCodeInfoListener = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnTitleChangedListener {
        void onTitleChanged(String title);
    }

    public interface OnCodeInfoListener {
        /**
         * DEFAULT comes with both success and the no-car failure; ERR_CODE_ERROR marks a failed
         * lookup.
         */
        int DEFAULT = -1;
        int ERR_CODE_ERROR = 2;

        void onCodeInfoChecked(boolean isCodeInfoOk, int errorCode);
    }
}
