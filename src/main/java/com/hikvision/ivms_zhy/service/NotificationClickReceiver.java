/*
 * Handles taps on call notifications. If the current top activity's short class name contains
 * "CallInActivity", it copies channelNo, deviceSerial and callId from the broadcast into a new
 * CallInActivity launch. In any other case the tap causes nothing further.
 */
package com.hikvision.ivms_zhy.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hikvision.ivms_zhy.MyApplication;

import java.util.List;

import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import zhy.petrel.hikvision.com.lib_zhy.CallInActivity;

/**
 * 通知广播接收器
 */

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //如果界面启动则直接处理声呼
        if (isForeground(context, "CallInActivity")) {
            // Missing int extras default to 0, and a missing deviceSerial stays null.
            int channelNo = intent.getIntExtra("channelNo", 0);
            String deviceSerial = intent.getStringExtra("deviceSerial");
            int callId = intent.getIntExtra("callId", 0);
            Intent mIntent = new Intent(MyApplication.getIns().getApplicationContext(), CallInActivity.class);
            mIntent.putExtra("channelNo", channelNo);
            mIntent.putExtra("deviceSerial", deviceSerial);
            mIntent.putExtra("callId", callId);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The receiver context is not an activity, so FLAG_ACTIVITY_NEW_TASK above is needed
            // for this start.
            context.startActivity(mIntent);
        }

    }

    /**
     * 判断顶部任务的当前界面类名是否包含指定类名
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || StringUtils.isStrEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only one running task is requested, so the loop inspects at most the top task.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo taskInfo : list) {
            // This is a substring test: a short name such as ".CallInActivity" matches
            // "CallInActivity".
            if (taskInfo.topActivity.getShortClassName().contains(className)) {
                return true;
            }
        }
        return false;
    }
}
