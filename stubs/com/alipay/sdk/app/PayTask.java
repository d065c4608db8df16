// Stand-in for the Alipay SDK (com.alipay.sdk); not the vendor's code.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付宝替身：记下订单，回答用户未支付 (resultStatus 6001)；测试可把之后的支付设为已付 (9000)。
 */
public class PayTask {

    private static final List<String> sOrders = new ArrayList<String>();
    private static boolean sPayAnswer;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * Ignores isShowPayLoading and answers at once with a fixed result string, unlike the Alipay
     * SDK, which runs its payment screens before returning.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            sOrders.add(orderInfo);
            paid = sPayAnswer && mActivity != null;
        }
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /** 支付宝收到的订单 */
    public static synchronized List<String> getOrders() {
        return new ArrayList<String>(sOrders);
    }

    /** 测试用：之后的支付是否付款 */
    public static synchronized void setPayAnswer(boolean paid) {
        sPayAnswer = paid;
    }

    public static synchronized void reset() {
        sOrders.clear();
        sPayAnswer = false;
    }
}
