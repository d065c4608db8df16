// Stand-in for the WeChat SDK; not the vendor's code.
package com.tencent.mm.sdk.openapi;

/**
 * 微信接口
 */
public interface IWXAPI {
    boolean registerApp(String appId);
}
