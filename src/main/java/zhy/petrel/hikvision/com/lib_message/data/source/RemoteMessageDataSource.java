/*
 * Implements the message data source against the cloud. The alarm and leave lists, unread counts
 * and read-marking each run one blocking TALKSDK call inside a new AsyncTask, so the SDK call runs
 * in doInBackground and the callback fires from onPostExecute on the main thread. A BaseException
 * is turned into its ErrorInfo description and kept in the task's errorMsg field for onFail.
 * Notices instead go over HTTP through MessageHttpBusiness and are unpacked from a JSON envelope.
 */
package zhy.petrel.hikvision.com.lib_message.data.source;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZLeaveMessage;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zhy.petrel.hikvision.com.lib_common.asynchttp.NetCallBack;
import zhy.petrel.hikvision.com.lib_message.data.bean.NoticeList;

import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;

public class RemoteMessageDataSource implements MessageDataSource {

    /**
     * Set once in the constructor; every task started by this object calls the SDK through it.
     */
    private TALKSDK talksdk ;

    public RemoteMessageDataSource() {
        talksdk = TALKSDK.getInstance();
    }

    @Override
    public void getAlertMessage(final String deviceSerial, final int pager, final int count, final Calendar startCalen, final Calendar endCalen, final MessageDataSource.CallBack<EZAlarmInfo> callBack) {
        new AsyncTask<Void, Void, List<EZAlarmInfo>>() {
            // Each call builds its own task, so this field only carries the error text from the
            // background step to onPostExecute of the same request.
            String errorMsg;

            @Override
            protected List<EZAlarmInfo> doInBackground(Void... params) {
                List<EZAlarmInfo> alarmInfoList = null;
                try {
                    alarmInfoList = talksdk.getAlarmMessageList(deviceSerial, pager, count, startCalen, endCalen);
                } catch (BaseException e) {
                    e.printStackTrace();
                    ErrorInfo errorInfo = (ErrorInfo) e.getObject();
                    errorMsg = errorInfo.description;
                }
                return alarmInfoList;
            }

            @Override
            protected void onPostExecute(List<EZAlarmInfo> ezAlarmInfos) {
                // Failure needs both a null list and an error text. A null list with no error text
                // still goes to onSuccess as null, and any non-null list succeeds, so callers have
                // to accept a null list.
                if (ezAlarmInfos == null && errorMsg != null) {
                    callBack.onFail(errorMsg);
                } else {
                    callBack.onSuccess(ezAlarmInfos);
                }

            }
        }.execute();
    }

    @Override
    public void getLeaveMessage(final String deviceSerial, final int pager, final int count, final Calendar startCalen, final Calendar endCalen, final MessageDataSource.CallBack<EZLeaveMessage> callBack) {
        new AsyncTask<Void, Void, List<EZLeaveMessage>>() {
            // Same flow as getAlertMessage, reading the leave-message list instead, with the same
            // null-list rule.
            String errorMsg;

            @Override
            protected List<EZLeaveMessage> doInBackground(Void... params) {
                List<EZLeaveMessage> leaveMessageList = null;
                try {
                    leaveMessageList = talksdk.getLeaveMessageList(deviceSerial, pager, count, startCalen, endCalen);
                } catch (BaseException e) {
                    e.printStackTrace();
                    ErrorInfo errorInfo = (ErrorInfo) e.getObject();
                    errorMsg = errorInfo.description;
                }
                return leaveMessageList;
            }

            @Override
            protected void onPostExecute(List<EZLeaveMessage> leaveMessages) {
                if (leaveMessages == null && errorMsg != null) {
                    callBack.onFail(errorMsg);
                } else {
                    callBack.onSuccess(leaveMessages);
                }
            }
        }.execute();
    }


    @Override
    public void getAlertUnreadMsg(final String deviceSerial, final MessageDataSource.UnreadCallBack unreadCallBack) {
        new AsyncTask<Void, Void, Integer>() {
            String errorMsg;

            @Override
            protected Integer doInBackground(Void... params) {
                // -1 marks that no count was obtained. It stays -1 when the SDK throws, and
                // onPostExecute treats exactly -1 as failure, so a real count of 0 still reaches
                // onSuccess.
                int count = -1;
                try {
                    count = talksdk.getUnreadAlarmMessageCount(deviceSerial);
                } catch (BaseException e) {
                    e.printStackTrace();
                    ErrorInfo errorInfo = (ErrorInfo) e.getObject();
                    errorMsg = errorInfo.description;
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer count) {
                // The Integer is unboxed for the comparison: a result of 5 gives onSuccess(5), and
                // -1 gives onFail with the stored text.
                if (count != -1) {
                    unreadCallBack.onSuccess(count);
                } else {
                    unreadCallBack.onFail(errorMsg);
                }
            }
        }.execute();
    }

    @Override
    public void getLeaveUnreadMsg(final String deviceSerial, final MessageDataSource.UnreadCallBack unreadCallBack) {
        new AsyncTask<Void, Void, Integer>() {
            String errorMsg;

            @Override
            protected Integer doInBackground(Void... params) {
                // Mirrors getAlertUnreadMsg with the leave-message count and the same -1 rule.
                int count = -1;
                try {
                    count = talksdk.getUnreadLeaveMessageCount(deviceSerial);
                } catch (BaseException e) {
                    e.printStackTrace();
                    ErrorInfo errorInfo = (ErrorInfo) e.getObject();
                    errorMsg = errorInfo.description;
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer count) {
                if (count != -1) {
                    unreadCallBack.onSuccess(count);
                } else {
                    unreadCallBack.onFail(errorMsg);
                }
            }
        }.execute();
    }

    @Override
    public void getNoticeMessage(String deviceId, int currentPage, int perPageCount, final MessageDataSource.TCallBack<NoticeList> callBack) {
        // No AsyncTask here: the request goes to the HTTP helper, which answers through the
        // NetCallBack overrides below.
        MessageHttpBusiness.getInstance().getHistoryNotices(deviceId, currentPage, perPageCount, new NetCallBack() {
            @Override
            protected void onFailure(int statusCode, Throwable error) {
                // Only the throwable's message is forwarded; the status code is not passed on.
                callBack.onFail(error.getMessage());
            }

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // The body is an envelope. A Status of 200 means success, and Params holds the
                    // notice list; any other Status sends the Description text to onFail.
                    int code = response.getInt("Status");
                    if (code != 200) {
                        callBack.onFail(response.getString("Description"));
                    } else {
                        // getString yields the Params value as JSON text, which fastjson then maps
                        // onto the NoticeList fields.
                        NoticeList noticeList = JSON.parseObject(response.getString("Params"), NoticeList.class);
                        callBack.onSuccess(noticeList);
                    }
                } catch (JSONException e) {
                    // A missing Status, Description or Params key ends up here and is reported
                    // through onFail with the exception message.
                    e.printStackTrace();
                    callBack.onFail(e.getMessage());
                }

            }
        });
    }

    @Override
    public void setAlertRead(final EZAlarmInfo alarmInfo, final MessageDataSource.TCallBack<Boolean> callBack) {
        new AsyncTask<Void, Void, Boolean>() {
            String errorMsg;

            @Override
            protected Boolean doInBackground(Void... params) {
                // false is both the default and the failure signal. onFail runs when the SDK
                // throws and also when it returns false; in the latter case errorMsg is still
                // null.
                boolean bool = false;
                try {
                    bool = talksdk.setAlarmMessageRead(alarmInfo);
                } catch (BaseException e) {
                    e.printStackTrace();
                    ErrorInfo errorInfo = (ErrorInfo) e.getObject();
                    errorMsg = errorInfo.description;
                }
                return bool;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Success always reports the literal true, which is the only value that reaches
                // this branch.
                if (result) {
                    callBack.onSuccess(true);
                } else {
                    callBack.onFail(errorMsg);
                }
            }
        }.execute();
    }

    @Override
    public void setLeaveRead(final EZLeaveMessage leaveMessage, final MessageDataSource.TCallBack<Boolean> callBack) {
        // Same as setAlertRead, for a leave message and its SDK call.
        new AsyncTask<Void, Void, Boolean>() {
            String errorMsg;

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean bool = false;
                try {
                    bool = talksdk.setLeaveMessageRead(leaveMessage);
                } catch (BaseException e) {
                    e.printStackTrace();
                    ErrorInfo errorInfo = (ErrorInfo) e.getObject();
                    errorMsg = errorInfo.description;
                }
                return bool;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    callBack.onSuccess(true);
                } else {
                    callBack.onFail(errorMsg);
                }
            }
        }.execute();
    }
}
