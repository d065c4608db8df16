/*
 * Declares the operations for fetching a device's alarm and leave messages, their unread counts
 * and its notices, and for marking one message as read. None of them returns a value: each reports
 * through a callback with onSuccess and onFail(String). A list arrives through CallBack, a count
 * through UnreadCallBack and a single value through TCallBack.
 */
package zhy.petrel.hikvision.com.lib_message.data.source;

import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZLeaveMessage;

import java.util.Calendar;
import java.util.List;

import zhy.petrel.hikvision.com.lib_message.data.bean.NoticeList;

public interface MessageDataSource {


    /**
     * The fragments in this document pass 0 as the first pager value, 15 as count and a start
     * Calendar seven days before the end one.
     */
    void getAlertMessage(String deviceSerial, int pager, int count, Calendar startCalen, Calendar endCalen, CallBack<EZAlarmInfo> callBack);

    void getLeaveMessage(String deviceSerial, int pager, int count, Calendar startCalen, Calendar endCalen, CallBack<EZLeaveMessage> callBack);

    void getAlertUnreadMsg(String deviceSerial, UnreadCallBack unreadCallBack);

    void getLeaveUnreadMsg(String deviceSerial, UnreadCallBack unreadCallBack);

    void getNoticeMessage(String deviceId, int currentPage, int perPageCount, TCallBack<NoticeList> callBack);

    void setAlertRead(EZAlarmInfo alarmInfo, TCallBack<Boolean> callBack);

    void setLeaveRead(EZLeaveMessage leaveMessage, TCallBack<Boolean> callBack);

    interface CallBack<T> {
        void onSuccess(List<T> data);
        void onFail(String errorMsg);
    }

    interface UnreadCallBack {
        void onSuccess(int count);
        void onFail(String errorMsg);
    }

    interface TCallBack<T> {
        void onSuccess(T data);
        void onFail(String errorMsg);
    }
}
