// Stand-in for the WeChat open SDK (com.tencent.mm.sdk); not the vendor's code.
package com.tencent.mm.sdk.modelbase;

/**
 * 发给微信的请求
 */
public abstract class BaseReq {
    public String transaction;
}
