/*
 * Stand-in for the EZVIZ cloud SDK's voice-message bean; not the vendor's code.
 */
package com.videogo.openapi.bean;

import java.util.Calendar;

/**
 * 语音留言。云端每次查询都给出新的对象，改本地对象不影响云端
 */
public class EZLeaveMessage {

    private String mMsgId;
    private String mDeviceSerial;
    /** 时长，秒 */
    private int mDuration;
    private Calendar mCreateTime;
    /** 0 未读，1 已读 */
    private int mMsgStatus;

    public EZLeaveMessage() {
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        mDeviceSerial = deviceSerial;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public Calendar getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(Calendar createTime) {
        mCreateTime = createTime;
    }

    public int getMsgStatus() {
        return mMsgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        mMsgStatus = msgStatus;
    }
}
