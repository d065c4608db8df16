package com.pelnezo.park1_1;

/**
 * 找车地图页面加载完成的回调
 */
public interface IOnLoadPage {

    /**
     * 找车地图页面加载完成
     */
    void onFindCarTitle();

    /**
     * 扫码定位后的路线页面加载完成
     */
    void onCheckRouterTitle();
}
