/*
 * Stand-in for the EZVIZ cloud SDK's entry class; not the vendor's code. Its replies come from
 * the in-process cloud state in EzvizCloud.
 */
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZLeaveMessage;
import com.videogo.util.ConnectionDetector;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 云端 SDK 入口。initLib 之前 getInstance() 为 null。
 */
public class EZOpenSDK {

    private static final String SDK_VERSION = "standin-1.0";

    private static EZOpenSDK mInstance;

    private final Application mApplication;
    private volatile String mAppKey;
    private volatile String mAccessToken;
    private final String mFeatureCode;

    private EZOpenSDK(Application application, String appKey) {
        mApplication = application;
        mAppKey = appKey;
        mFeatureCode = UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 初始化 SDK；application 为空或 appKey 为空时失败。再次调用只换 appKey，保留 accessToken
     */
    public static synchronized boolean initLib(Application application, String appKey, String apiUrl) {
        if (application == null || appKey == null || appKey.isEmpty()) {
            return false;
        }
        if (mInstance == null) {
            mInstance = new EZOpenSDK(application, appKey);
        } else {
            mInstance.mAppKey = appKey;
        }
        return true;
    }

    public static EZOpenSDK getInstance() {
        return mInstance;
    }

    /**
     * 测试用：回到未初始化状态
     */
    public static synchronized void resetForTest() {
        mInstance = null;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * @return 总是非空；未设置时其中的 token 为 null
     */
    public EZAccessToken getEZAccessToken() {
        return new EZAccessToken(mAccessToken);
    }

    public void releasePlayer(EZPlayer player) {
        if (player != null) {
            player.release();
        }
    }

    Context getContext() {
        return mApplication;
    }

    String getAppKey() {
        return mAppKey;
    }

    String getAccessToken() {
        return mAccessToken;
    }

    public EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        return EzvizCloud.getDeviceInfo(mApplication, mAppKey, mAccessToken, deviceSerial);
    }

    public List<EZLeaveMessage> getLeaveMessageList(String deviceSerial, int pageStart, int pageSize,
                                                    Calendar beginTime, Calendar endTime) throws BaseException {
        return EzvizCloud.getLeaveMessageList(mApplication, mAppKey, mAccessToken, deviceSerial, pageStart, pageSize,
                beginTime, endTime);
    }

    public List<EZAlarmInfo> getAlarmList(String deviceSerial, int pageStart, int pageSize,
                                          Calendar beginTime, Calendar endTime) throws BaseException {
        return EzvizCloud.getAlarmList(mApplication, mAppKey, mAccessToken, deviceSerial, pageStart, pageSize,
                beginTime, endTime);
    }

    public boolean setAlarmStatus(List<String> alarmIdList, EZConstants.EZAlarmStatus alarmStatus)
            throws BaseException {
        int isRead = alarmStatus == EZConstants.EZAlarmStatus.EZAlarmStatusRead ? 1 : 0;
        return EzvizCloud.setAlarmStatus(mApplication, mAppKey, mAccessToken, alarmIdList, isRead);
    }

    public boolean setLeaveMessageStatus(List<String> msgIdList, EZConstants.EZMessageStatus messageStatus)
            throws BaseException {
        int status = messageStatus == EZConstants.EZMessageStatus.EZMessageStatusRead ? 1 : 0;
        return EzvizCloud.setLeaveMessageStatus(mApplication, mAppKey, mAccessToken, msgIdList, status);
    }

    /**
     * @param deviceSerial 一个序列号，或用逗号分隔的多个
     */
    public int getUnreadMessageCount(String deviceSerial, EZConstants.EZMessageType messageType)
            throws BaseException {
        return EzvizCloud.getUnreadCount(mApplication, mAppKey, mAccessToken, deviceSerial,
                messageType == EZConstants.EZMessageType.EZMessageTypeAlarm);
    }

    public boolean deleteDevice(String deviceSerial) throws BaseException {
        return EzvizCloud.deleteDevice(mApplication, mAppKey, mAccessToken, deviceSerial);
    }

    public boolean addDevice(String deviceSerial, String verifyCode) throws BaseException {
        return EzvizCloud.addDevice(mApplication, mAppKey, mAccessToken, deviceSerial, verifyCode);
    }

    /**
     * 下载一条语音留言，在调用线程上把整段数据交给 callback；失败时给 handler 发
     * {@link EZConstants#MSG_LEAVE_MESSAGE_DATA_FAIL}，obj 为 ErrorInfo
     */
    public void getLeaveMessageData(Handler handler, EZLeaveMessage leaveMessage,
                                    EZOpenSDKListener.EZLeaveMessageFlowCallback callback) {
        byte[] data;
        try {
            if (leaveMessage == null || callback == null) {
                throw new BaseException("参数错误", com.videogo.exception.ErrorCode.ERROR_WEB_PARAM_ERROR);
            }
            data = EzvizCloud.getLeaveMessageAudio(mApplication, mAppKey, mAccessToken, leaveMessage.getMsgId());
        } catch (BaseException e) {
            if (handler != null) {
                handler.obtainMessage(EZConstants.MSG_LEAVE_MESSAGE_DATA_FAIL, e.getObject()).sendToTarget();
            }
            return;
        }
        callback.onLeaveMessageFlowCallback(0, data, data.length, leaveMessage.getMsgId());
    }

    /**
     * 云端请求的公共参数；EZVIZAccountBusiness 通过反射调用
     */
    private String getHTTPPublicParam(String key) {
        if ("clientType".equals(key)) {
            return "android";
        } else if ("featureCode".equals(key)) {
            return mFeatureCode;
        } else if ("osVersion".equals(key)) {
            return Build.VERSION.RELEASE;
        } else if ("netType".equals(key)) {
            String type = ConnectionDetector.getNetworkTypeName(mApplication);
            return type == null ? "none" : type;
        } else if ("sdkVersion".equals(key)) {
            return SDK_VERSION;
        } else if ("appID".equals(key)) {
            return mAppKey;
        }
        return null;
    }
}
