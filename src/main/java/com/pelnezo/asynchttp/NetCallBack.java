/*
 * Abstract text response handler that keeps the Activity passed at construction for the subclasses
 * that handle success and failure.
 */
package com.pelnezo.asynchttp;

import android.app.Activity;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 停车接口的网络回调，子类处理成功与失败
 */
public abstract class NetCallBack extends TextHttpResponseHandler {

    protected final Activity mActivity;

    public NetCallBack(Activity activity) {
        mActivity = activity;
    }
}
