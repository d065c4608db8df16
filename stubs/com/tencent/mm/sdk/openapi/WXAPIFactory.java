// Stand-in for the WeChat SDK; not the vendor's code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * 微信替身: 本机没有微信, 注册只记下 appId, 不做别的
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private String mAppId = appId;

            @Override
            public boolean registerApp(String id) {
                mAppId = id;
                return mAppId != null;
            }
        };
    }
}
