// Stand-in for the WeChat open SDK (com.tencent.mm.sdk); not the vendor's code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 微信替身：微信是否装在手机上由宿主的应用列表 (com.tencent.mm) 决定；支付请求只记下，
 * 不付款 (未支付)。测试可把之后的支付设为已付 (setPayAnswer)，如同用户在微信里付了款。
 */
public final class WXAPIFactory {

    private static final List<PayReq> sPayRequests = new ArrayList<PayReq>();
    private static final Set<String> sPaidPrepayIds = new HashSet<String>();
    private static boolean sPayAnswer;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String mAppId = appId;

            @Override
            public boolean registerApp(String id) {
                mAppId = id;
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Any request other than PayReq gives false in this stub, whereas the WeChat SDK
                // also sends other request types, such as share and login requests.
                if (!isWXAppInstalled() || mAppId == null || !(req instanceof PayReq)) {
                    return false;
                }
                PayReq pay = (PayReq) req;
                synchronized (WXAPIFactory.class) {
                    sPayRequests.add(pay);
                    if (sPayAnswer) {
                        sPaidPrepayIds.add(pay.prepayId);
                    }
                }
                return true;
            }
        };
    }

    /** 微信收到的支付请求 */
    public static synchronized List<PayReq> getPayRequests() {
        return new ArrayList<PayReq>(sPayRequests);
    }

    /** 该预支付单是否已在微信付款 (商户服务器向微信查单) */
    public static synchronized boolean isPaid(String prepayId) {
        return sPaidPrepayIds.contains(prepayId);
    }

    /** 测试用：之后的支付是否付款 */
    public static synchronized void setPayAnswer(boolean paid) {
        sPayAnswer = paid;
    }

    public static synchronized void reset() {
        sPayRequests.clear();
        sPaidPrepayIds.clear();
        sPayAnswer = false;
    }
}
