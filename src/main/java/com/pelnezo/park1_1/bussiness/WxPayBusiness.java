/*
 * Sends a WeChat Pay request built from a platform order, then asks the platform whether that bill
 * is paid. One lazily created instance holds the app id and user id. pay reads both fields as they
 * stand, so registAppId and registUserId come first. pay takes the current activity from
 * ParkBussiness and turns the order JSON into a PayReq for the WeChat API. As soon as sendReq
 * accepts the request, it queries the payment state, shows a toast and can close the page.
 */
package com.pelnezo.park1_1.bussiness;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.IOnFinishPage;
import com.pelnezo.utils.Toaster;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;

import zhy.petrel.hikvision.com.lib_common.utils.Logger;

/**
 * 微信支付：页面给出的订单交给微信，微信返回后向平台查询订单是否已付
 */
public class WxPayBusiness {

    private static final String TAG = WxPayBusiness.class.getSimpleName();

    private static WxPayBusiness sInstance;

    /**
     * Null until registered; mAppId is used to create and register the WeChat API and is copied
     * into every PayReq.
     */
    private String mAppId;
    private String mUserId;

    /**
     * Synchronized so two threads calling for the first time at once still share one instance.
     */
    public static synchronized WxPayBusiness getIns() {
        if (sInstance == null) {
            sInstance = new WxPayBusiness();
        }
        return sInstance;
    }

    private WxPayBusiness() {
    }

    public void registAppId(String appId) {
        mAppId = appId;
    }

    public void registUserId(String userId) {
        mUserId = userId;
    }

    /**
     * type 0 停车缴费，1 预约车位缴费 (reserveBill)
     */
    public void pay(String data, int type) {
        // Passes no callback, so a paid bill shows the toast but closes no page.
        pay(data, type, null);
    }

    /**
     * 已付款时 onFinishPage 关闭页面
     */
    public void pay(String data, int type, final IOnFinishPage onFinishPage) {
        final Activity activity = ParkBussiness.getIns().getActivity();
        JSONObject order;
        // Malformed JSON becomes a null order, so the guard below handles it the same way as a
        // missing activity.
        try {
            order = JSON.parseObject(data);
        } catch (JSONException e) {
            order = null;
        }
        if (activity == null || order == null) {
            Logger.i(TAG, "pay: bad order " + data);
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, mAppId);
        api.registerApp(mAppId);
        PayReq req = new PayReq();
        req.appId = mAppId;
        // Each field is read by its key in the order; a missing key leaves that field null.
        req.partnerId = order.getString("partnerid");
        req.prepayId = order.getString("prepayid");
        req.nonceStr = order.getString("noncestr");
        req.timeStamp = order.getString("timestamp");
        req.packageValue = order.getString("package");
        req.sign = order.getString("sign");
        // If WeChat does not accept the request, the fail toast is shown and no payment query is
        // made.
        if (!api.sendReq(req)) {
            Toaster.showShort(activity, R.string.park_pay_fail);
            return;
        }
        String billIndexCode = order.getString("billIndexCode");
        // Any type other than 1 is sent as "0"; for example, type 2 is queried as a parking
        // payment.
        ParkBussiness.getIns().queryWxPayResult(type == 1 ? "1" : "0", mUserId, billIndexCode,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        JSONObject reply = JSON.parseObject(responseString);
                        JSONObject params = reply == null ? null : reply.getJSONObject("Params");
                        // Counts as paid only when the reply has Status 200 and Params.payState 1;
                        // getIntValue gives 0 for an absent key, so a missing Status or payState
                        // counts as unpaid.
                        boolean paid = reply != null && reply.getIntValue("Status") == 200 && params != null
                                && params.getIntValue("payState") == 1;
                        Toaster.showShort(activity, paid ? R.string.park_pay_success : R.string.park_pay_unpaid);
                        if (paid && onFinishPage != null) {
                            onFinishPage.onFinishPage();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failed query shows the fail toast and never closes the page.
                        Toaster.showShort(activity, R.string.park_pay_fail);
                    }
                });
    }
}
