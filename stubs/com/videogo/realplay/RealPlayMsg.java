/*
 * Stand-in for the EZVIZ cloud SDK's real-play message codes; not the vendor's code.
 */
package com.videogo.realplay;

import com.videogo.openapi.EZConstants;

/**
 * 播放器发给 Handler 的消息码
 */
public class RealPlayMsg {

    public static final int MSG_REALPLAY_PLAY_FAIL = EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL;
    public static final int MSG_REALPLAY_VOICETALK_SUCCESS = EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_SUCCESS;
    public static final int MSG_REALPLAY_VOICETALK_FAIL = EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_FAIL;
    public static final int MSG_REALPLAY_PLAY_SUCCESS = EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS;

    public RealPlayMsg() {
    }
}
