// Stand-in for the Umeng push SDK; not the vendor's code.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * 应用的推送服务基类: 每条推送调用一次 onMessage
 */
public abstract class UmengMessageService extends IntentService {

    public static final String MESSAGE_BODY = "body";

    public UmengMessageService() {
        super("UmengMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(this, intent);
    }

    public abstract void onMessage(Context context, Intent intent);
}
