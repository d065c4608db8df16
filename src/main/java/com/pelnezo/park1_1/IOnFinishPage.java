/*
 * Single callback that closes the page once payment is done.
 */
package com.pelnezo.park1_1;

/**
 * 支付完成后关闭页面
 */
public interface IOnFinishPage {

    void onFinishPage();
}
