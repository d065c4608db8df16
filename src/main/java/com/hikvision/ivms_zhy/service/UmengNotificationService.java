/*
 * Starts MyNotificationService for every push and hands on the message body as a string extra;
 * when the intent has no body, the extra is null.
 */
package com.hikvision.ivms_zhy.service;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengMessageService;

/**
 * 友盟推送服务: 把每条推送交给 MyNotificationService (extra "UmengMsg")
 */
public class UmengNotificationService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        Intent notifyIntent = new Intent(context, MyNotificationService.class);
        notifyIntent.putExtra("UmengMsg", intent.getStringExtra(UmengMessageService.MESSAGE_BODY));
        context.startService(notifyIntent);
    }
}
