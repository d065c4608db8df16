/*
 * Turns push messages into notifications. Each start of the service reads the message JSON from
 * the "UmengMsg" extra and parses it into a UMessage. If an earlier message is stored in the
 * static oldMessage, it is reported to UTrack as dismissed. showNotification then asks TALKSDK to
 * classify the text and builds one notification per type: incoming call, hang-up, cancelled call,
 * alarm or offline message. Incoming calls are parsed asynchronously, and their notification taps
 * go through NotificationClickReceiver. The other types open an activity or nothing.
 */
package com.hikvision.ivms_zhy.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.hikvision.ivms_zhy.MainActivity;
import com.hikvision.ivms_zhy.MyApplication;
import com.hikvision.ivms_zhy.R;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_zhy.CallInActivity;

import cybeza.isms.hikvision.com.zhyjtalklib.ParseMessageCallBack;
import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.CallInfoMesssage;

/**
 * 通知service
 */

public class MyNotificationService extends Service {
    /**
     * Last message handed to showNotification. It is shared across every start of the service
     * while the process lives. It is assigned before the type check, so a message that matches no
     * branch still becomes the one dismissed next time.
     */
    public static UMessage oldMessage = null;
    // 仅处理2分钟内的消息
    public static long MAX_CREATETIME_MILLIS = 2 * 60 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered, so the service only runs through startService-style starts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default return value lets the system restart the service with a null intent, so a
        // restart shows nothing.
        if (intent != null) {
            String message = intent.getStringExtra("UmengMsg");
            try {
                //解析友盟推送消息
                UMessage msg = new UMessage(new JSONObject(message));
                if (oldMessage != null) {
                    //clear last message
                    UTrack.getInstance(getApplicationContext()).setClearPrevMessage(true);
                    UTrack.getInstance(getApplicationContext()).trackMsgDismissed(oldMessage);
                }
                showNotification(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 弹出Notification
     *
     * @param msg 推送的消息
     */
    private void showNotification(final UMessage msg) {
        oldMessage = msg;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        // 设置小图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.logo);
            builder.setColor(getResources().getColor(R.color.main_red_default));
        } else {
            builder.setSmallIcon(R.mipmap.logo);
        }
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        // 设置大图标
        builder.setLargeIcon(icon);
        // 设置通知方式
        builder.setDefaults(Notification.DEFAULT_ALL);
        // The notification is removed when the user taps it.
        builder.setAutoCancel(true);
        // 设置状态栏显示的通知时间
        builder.setWhen(System.currentTimeMillis());
        String text = msg.text;
        // The returned code picks the branch. Codes 0 to 4 are handled, and any other value builds
        // nothing and posts nothing.
        int messageCode = TALKSDK.getInstance().isVoiceTalkMessage(text);
        if (messageCode == 0) {//视频通话
            //random保证notify ID唯一
            final int random = new SecureRandom().nextInt();
            // The notification is posted only inside onSuccess, using the builder and manager
            // captured from above. onFailure is empty, so a call message that fails to parse shows
            // nothing.
            TALKSDK.getInstance().parseCallMessage(msg.text, new ParseMessageCallBack() {
                @Override
                public void onSuccess(CallInfoMesssage callInfoMesssage) {
                    // Only fresh calls open the call screen directly. Stale ones still get the
                    // notification built below.
                    if (System.currentTimeMillis() - callInfoMesssage.getT() < MAX_CREATETIME_MILLIS) {
                        Intent intent = new Intent(MyApplication.getIns().getApplicationContext(), CallInActivity.class);
                        intent.putExtra("channelNo", callInfoMesssage.getChannelNo());
                        intent.putExtra("deviceSerial", callInfoMesssage.getExtras().getDeviceSerial());
                        intent.putExtra("callId", callInfoMesssage.getCallId());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    // A tap sends a broadcast rather than opening an activity.
                    // NotificationClickReceiver reads the same three extras.
                    Intent intent = new Intent(MyApplication.getIns().getApplicationContext(), NotificationClickReceiver.class);
                    intent.putExtra("channelNo", callInfoMesssage.getChannelNo());
                    intent.putExtra("deviceSerial", callInfoMesssage.getExtras().getDeviceSerial());
                    intent.putExtra("callId", callInfoMesssage.getCallId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getIns().getApplicationContext(), random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    builder.setContentTitle(msg.title);
                    builder.setContentText(BaseAplication.getInstance().getResources().getString(R.string.call_in_message_txt));
                    builder.setTicker(msg.ticker);
                    Notification notification = builder.getNotification();
                    // 通知ID随机生成
                    manager.notify(random, notification);
                }

                @Override
                public void onFailure() {

                }
            });

        } else if (messageCode == 1) {//挂断消息
            // Codes 1 and 2 send the same broadcast action for listeners elsewhere in the app.
            Intent mIntent = new Intent("huang_up_status");
            sendBroadcast(mIntent);

            Intent intent = new Intent();
            // Request code 1 is shared by codes 1 to 4. With notify id 1, each new message of
            // these types replaces the previous notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getIns().getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(msg.title);
            builder.setContentText(BaseAplication.getInstance().getResources().getString(R.string.hung_up_message_txt));
            Notification notification = builder.getNotification();
            // 固定ID，新通知覆盖旧通知
            manager.notify(1, notification);
        } else if (messageCode == 2) {//取消呼叫 或者 取消转呼
            //判断是否在通话中
            if (!BaseAplication.getInstance().mIsCalling) {
                // While mIsCalling is true the cancel message is ignored completely: no broadcast
                // and no notification.
                Intent mIntent = new Intent("huang_up_status");
                sendBroadcast(mIntent);
                Intent intent = new Intent();
                PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getIns().getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                builder.setContentTitle(msg.title);
                builder.setContentText(BaseAplication.getInstance().getResources().getString(R.string.hung_up_message_txt));
                builder.setTicker(msg.ticker);
                Notification notification = builder.getNotification();
                manager.notify(1, notification);
            }
        } else if (messageCode == 3) {//告警消息
            // Alarm (3) and offline message (4) both broadcast "action_refresh_all" and open
            // MainActivity with messageType 100. They differ only in content text and ticker.
            Intent mIntent = new Intent("action_refresh_all");
            sendBroadcast(mIntent);
            Intent intent = new Intent(MyApplication.getIns().getApplicationContext(), MainActivity.class);
            intent.putExtra("messageType", 100);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getIns().getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(msg.title);
            builder.setContentText(BaseAplication.getInstance().getResources().getString(R.string.alarm_message_txt));
            builder.setTicker(msg.ticker);
            Notification notification = builder.getNotification();
            manager.notify(1, notification);
        } else if (messageCode == 4) {//离线留言
            Intent mIntent = new Intent("action_refresh_all");
            sendBroadcast(mIntent);
            Intent intent = new Intent(MyApplication.getIns().getApplicationContext(), MainActivity.class);
            intent.putExtra("messageType", 100);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getIns().getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(msg.title);
            // Unlike the alarm branch, the title doubles as the content text here, and the string
            // resource becomes the ticker.
            builder.setContentText(msg.title);
            builder.setTicker(BaseAplication.getInstance().getResources().getText(R.string.leave_voice_message_txt));
            Notification notification = builder.getNotification();
            manager.notify(1, notification);
        }
    }

    /**
     * Returns false for a null context or empty name. Otherwise it checks whether the top
     * activity's short class name contains className as a substring, looking at at most one task.
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || StringUtils.isStrEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo taskInfo : list) {
            if (taskInfo.topActivity.getShortClassName().contains(className)) {
                return true;
            }
        }
        return false;
    }
}
