/*
 * Keeps one error code per thread and turns codes into localized messages from the app's string
 * resources. A failing call stores its code with setLastError, or with setLastErrorRTSP or
 * setLastErrorPlaySDK, which first add a band base from LastErrorCode. The caller later reads it
 * back with getLastError on the same thread and passes it to getErrorString for display. The
 * single instance reads the application context once when it is built, so that context must exist
 * before the first getInstance call.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.error;

import android.content.Context;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;
import cybeza.isms.hikvision.com.zhyjtalklib.R;

/**
 * @description 该类是错误码类，负责此类错误码的管理
 */
public class ErrorsManager {

    private static ErrorsManager mInstance = null;
    /**
     * Each thread sees only the value it set itself, so a code stored on a worker thread is
     * invisible to a read on the UI thread.
     */
    private final ThreadLocal<Integer> mThreadLocal = new ThreadLocal<Integer>();
    /**
     * Captured once at construction and never refreshed, so every message lookup uses this one
     * context.
     */
    private final Context mContext = BaseApplication.getIns();

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized ErrorsManager getInstance() {
        if (mInstance == null) {
            mInstance = new ErrorsManager();
        }
        return mInstance;
    }

    private ErrorsManager() {
    }

    public void setLastError(int error) {
        mThreadLocal.set(error);
    }

    /**
     * 设置RTSP 错误码
     */
    public void setLastErrorRTSP(int error) {
        // Offsets the raw code into the RTSP band: setLastErrorRTSP(410) stores 340000 + 410 =
        // 340410, which equals ERROR_RTSP_DEVICE_CONNECTION_LIMIT.
        mThreadLocal.set(LastErrorCode.ERROR_RTSP_BASE_ERROR + error);
    }

    public void setLastErrorPlaySDK(int error) {
        // Offsets into the play library band. A raw 0 becomes 8000, the one value in that band
        // with its own message, while a raw 3 becomes 8003 and falls through to the generic text.
        mThreadLocal.set(LastErrorCode.ERRIR_PLAYSDK_BASE_ERROR + error);
    }

    public int getLastError() {
        Integer result = mThreadLocal.get();
        // A thread that never set a code gets 0, the same value as ERROR_DEFALT.
        return (result == null ? 0 : result);
    }

    /**
     * Reads no thread state and only maps the code it is given. Codes that share a value, such as
     * 5609 for both ERROR_DEVICE_OFFLINE and ERROR_GET_NET_DATA_FAIL, get the single message
     * listed here, because Java allows each value only once among the case labels.
     */
    public String getErrorString(int error) {
        switch (error) {
            case LastErrorCode.ERROR_NO_RECORD_FILE:
                return mContext.getString(R.string.kErrorPlaybackNoRecording);
            case LastErrorCode.ERROR_PLAYBACK_EXCEPTION:
            case LastErrorCode.ERROR_PLAY_EXCEPTION:
            case LastErrorCode.ERRIR_PLAYSDK_BASE_ERROR:
                return mContext.getString(R.string.kErrorPlaybackException);
            case LastErrorCode.ERROR_RECORD_START:
                return mContext.getString(R.string.kErrorStartRecordFail);
            case LastErrorCode.ERROR_RECORD_FULL:
                return mContext.getString(R.string.kExternalStoragyInsufficientSpace);
            case LastErrorCode.ERROR_NETWORK_NOT_REACHABLE:
            case LastErrorCode.ERROR_WEB_NET_EXCEPTION:
                return mContext.getString(R.string.kErrorNetworkNotReachable);
            case LastErrorCode.ERROR_GET_NET_DATA_FAIL:
                return mContext.getString(R.string.kErrorGetNetDataFail);
            case LastErrorCode.ERROR_WEB_NETWORK_EXCEPTION:
                return mContext.getString(R.string.network_exception);
            case LastErrorCode.ERROR_Unbound_EZAccount:
                return mContext.getString(R.string.error_unbond_account);
            case LastErrorCode.ERROR_NOT_INDOOR:
                return mContext.getString(R.string.add_fail_not_indoor);
            case LastErrorCode.ERROR_WEB_SERVER_EXCEPTION:
                return mContext.getString(R.string.kServerError);
            case LastErrorCode.ERROR_VERIFY_CODE_ERROR:
            case LastErrorCode.ERROR_WEB_VERIFY_CODE_ERROR:
                return mContext.getString(R.string.add_fail_verifycode_error);
            case LastErrorCode.ERROR_SMS_TO_MUCH:
                return mContext.getString(R.string.sms_to_much);
            case LastErrorCode.ERROR_WEB_CAMERA_NOTEXIT:
                return mContext.getString(R.string.fail_camera_noexsit);
            case LastErrorCode.ERROR_WEB_CAMERA_ADDED_MORE:
                return mContext.getString(R.string.fail_camera_add_already);
            case LastErrorCode.ERROR_WEB_DEVICE_SN_ERROR:
                return mContext.getString(R.string.live_add_scan_error);
            case LastErrorCode.ERROR_WEB_DEVICE_NO_OUT_LIMIT_ERROR:
                return mContext.getString(R.string.add_full);
            case LastErrorCode.ERROR_WEB_ACCESS_TOKEN_INVAILD:
            case LastErrorCode.ERROR_WEB_ACCESS_TOKEN_EXPIRE:
                return mContext.getString(R.string.kEzvizTokenInvaild);
            case LastErrorCode.ERROR_WEB_DEVICE_NOT_EXIT:
                return mContext.getString(R.string.add_fail_no_device);
            case LastErrorCode.RENAME_DEVICE_ERROR:
                return mContext.getString(R.string.rename_error_120018);
            case LastErrorCode.ERROR_WEB_DEVICE_ONLINE_ADD_OWN_AGAIN:
                return mContext.getString(R.string.add_fail_20020);
            case LastErrorCode.ERROR_WEB_DEVICE_ONLINE_ADD_OTHER_ACCOUNT:
                return mContext.getString(R.string.add_fail_20022);
            case LastErrorCode.ERROR_WEB_DIVICE_NOT_ONLINE:
                return mContext.getString(R.string.add_fail_20023);
            case LastErrorCode.ERROR_WEB_DEVICE_OFFLINE_ADD_OTHER_ACCOUNT:
                return mContext.getString(R.string.add_fail_20024);
            case LastErrorCode.ERROR_WEB_DEVICE_OFFLINE_ADD_OWN_AGAIN:
                return mContext.getString(R.string.add_fail_20029);
            default:
                // Unmapped codes show the generic label followed by the number: for example, 5604
                // gives the kErrorCode text plus ": 5604".
                return mContext.getString(R.string.kErrorCode) + ": " + error;
        }
    }
}
