// Stand-in for the Umeng push SDK; not the vendor's code.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * 消息统计：替身不上报
 */
public class UTrack {

    private static final UTrack INSTANCE = new UTrack();

    public static UTrack getInstance(Context context) {
        return INSTANCE;
    }

    public void setClearPrevMessage(boolean clear) {
    }

    public void trackMsgDismissed(UMessage message) {
    }
}
