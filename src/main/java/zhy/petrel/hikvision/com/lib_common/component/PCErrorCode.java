/*
 * Integer error codes that the recording component stores and returns through getLastError, with
 * base values for other code families.
 */
package zhy.petrel.hikvision.com.lib_common.component;

public class PCErrorCode {
    /** 错误基值 */
    public static final int CAS_BASE_ERROR = 380000;
    /************************录像相关异常信息************************/
    public static final int ERROR_RECORD_START = 5500;//重复开启录像
    public static final int ERROR_RECORD_FULL = 5501;//空间不足
    public static final int ERROR_RECORD_SYSTEMTRANSFORM = 5502;//循环录像切换时发生错误
    public static final int ERROR_SDCARD_DISABLE = 5503;//SD卡不可用
    public static final int ERROR_RECORD_FILE_NO = 5504;//录像文件未找到
    public static final int ERROR_RECORD__IO = 5505;//录像文件读写发生错误
    public static final int ERROR_PARAMETER_ERROR = 5606;//参数错误
    public static final int ERROR_CONSECUTION_ERROR = 5607;//操作顺序错误

    public static final int RTSP_BASE_ERROR = 340000;

    /**
     * Adds the RTSP status code to the RTSP base, so 340000 + 403 gives 340403.
     */
    public static final int ERROR_RTSP_CODE_ERROR = RTSP_BASE_ERROR + 403;//RTSP错误码 403
    public static final int PLAYSDK_BASE_ERROR = 8000;

}
