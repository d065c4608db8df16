/*
 * Holds app-wide tab data: three tab labels and three tab icons, in the same order.
 */
package com.hikvision.ivms_zhy.utils;

import com.hikvision.ivms_zhy.R;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;

/**
 * 常量静态类
 */

public class Constants {
    /**
     * Resolved once, when the class is first loaded, so BaseApplication must already exist by
     * then. Later locale changes do not update these labels.
     */
    public final static String[] tabArray = {BaseApplication.getIns().getResources().getString(R.string.zhy), BaseApplication
            .getIns().getResources().getString(R.string.message), BaseApplication.getIns().getResources().getString(R.string.mine)};
    public final static int[] imagsArray = {R.drawable.tab_zhy_btn, R.drawable.tab_messag_btn, R.drawable.tab_mine_btn};
    public static String APP_KEY="YOUR_APP_KEY";

}
