/*
 * Stand-in for the EZVIZ cloud SDK's constants; not the vendor's code.
 */
package com.videogo.openapi;

/**
 * 枚举与消息码
 */
public class EZConstants {

    /** 语音留言数据获取失败时发给 Handler 的消息码 */
    public static final int MSG_LEAVE_MESSAGE_DATA_FAIL = 301;

    public enum EZAlarmStatus {
        EZAlarmStatusUnRead,
        EZAlarmStatusRead
    }

    public enum EZMessageStatus {
        EZMessageStatusUnRead,
        EZMessageStatusRead
    }

    public enum EZMessageType {
        EZMessageTypeAlarm,
        EZMessageTypeLeave
    }

    /**
     * 播放器发给 Handler 的消息码（what）
     */
    public static class EZRealPlayConstants {
        /** 预览失败，obj 为 ErrorInfo */
        public static final int MSG_REALPLAY_PLAY_FAIL = 103;
        /** 对讲开启成功 */
        public static final int MSG_REALPLAY_VOICETALK_SUCCESS = 113;
        /** 对讲开启失败，obj 为 ErrorInfo */
        public static final int MSG_REALPLAY_VOICETALK_FAIL = 114;
        /** 预览成功 */
        public static final int MSG_REALPLAY_PLAY_SUCCESS = 134;
    }
}
