/*
 * Lazy singleton that passes an order string to the payment SDK's PayTask and shows a short toast
 * for the outcome, using the Activity held by ParkBussiness.
 */
package com.pelnezo.park1_1.bussiness;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.pelnezo.park.R;
import com.pelnezo.utils.Toaster;

/**
 * 支付宝支付：页面给出的订单串交给支付宝，按 resultStatus 提示 (9000 为已付)
 */
public class AliPayBussiness {

    private static AliPayBussiness sInstance;

    public static synchronized AliPayBussiness getIns() {
        if (sInstance == null) {
            sInstance = new AliPayBussiness();
        }
        return sInstance;
    }

    private AliPayBussiness() {
    }

    /**
     * 在页面调用的线程上等待支付宝的结果
     */
    public void pay(String orderInfo) {
        Activity activity = ParkBussiness.getIns().getActivity();
        // With no current Activity, the payment is skipped without any message.
        if (activity == null) {
            return;
        }
        String result = new PayTask(activity).pay(orderInfo, true);
        // A null result, or any status other than 9000, is shown as unpaid.
        boolean paid = result != null && result.contains("resultStatus={9000}");
        Toaster.showShort(activity, paid ? R.string.park_pay_success : R.string.park_pay_unpaid);
    }
}
