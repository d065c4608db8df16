// Stand-in for the Umeng push SDK; not the vendor's code.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息统计: 记录被标记为已清除的消息
 */
public class UTrack {

    private static final UTrack INSTANCE = new UTrack();

    private boolean mClearPrevMessage;
    private final List<UMessage> mDismissed = new ArrayList<>();

    public static UTrack getInstance(Context context) {
        return INSTANCE;
    }

    public void setClearPrevMessage(boolean clear) {
        mClearPrevMessage = clear;
    }

    public void trackMsgDismissed(UMessage message) {
        if (mClearPrevMessage) {
            mDismissed.add(message);
        }
    }

    public List<UMessage> getDismissed() {
        return mDismissed;
    }
}
