// Stand-in for the Umeng push SDK; not the vendor's code.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * 推送替身: 注册时发给本机一个设备 token (保存在本地, 重装前不变);
 * 推送消息像 SDK 那样以 Intent 交给应用设置的推送服务, 消息体在 {@link UmengMessageService#MESSAGE_BODY}。
 */
public class PushAgent {

    private static PushAgent sInstance;

    private final Context mContext;
    private Class<? extends UmengMessageService> mServiceClass;
    private boolean mStarted;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    /**
     * Ignored in this stub; in the Umeng SDK it turns on debug logging.
     */
    public void setDebugMode(boolean debug) {
    }

    public void onAppStart() {
        mStarted = true;
    }

    /**
     * Ignored in this stub; the Umeng SDK uses this mode to decide whether push notifications play
     * a sound.
     */
    public void setNotificationPlaySound(int mode) {
    }

    public <T extends UmengMessageService> void setPushIntentServiceClass(Class<T> serviceClass) {
        mServiceClass = serviceClass;
    }

    /**
     * 注册, 结果在主线程回调
     */
    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences sp = mContext.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + "push";
            sp.edit().putString("device_token", token).apply();
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public String getRegistrationId() {
        return mContext.getSharedPreferences("push_standin", Context.MODE_PRIVATE).getString("device_token", "");
    }

    /**
     * 外部世界: 推送平台送来一条消息 (JSON), 交给应用的推送服务; 未设置服务时返回 null
     */
    public Intent deliver(String messageJson) {
        if (mServiceClass == null || !mStarted) {
            return null;
        }
        Intent intent = new Intent(mContext, mServiceClass);
        intent.putExtra(UmengMessageService.MESSAGE_BODY, messageJson);
        mContext.startService(intent);
        return intent;
    }
}
