/*
 * Gives one singleton entry point over two vendor SDKs: EZOpenSDK/EzvizAPI for cloud playback,
 * two-way voice, recording, adding devices and message lists, and HCNetSDK for commands sent to an
 * indoor station. Most device methods share the cached IndoorDevice in field device. Each replaces
 * it when the serial differs, logs in through createEzvizUser to get a user ID, then sends a
 * numbered config command or an ISAPI XML request, storing the SDK's last error in ErrorsManager
 * on failure. Calls flow from push messages through parseCallMessage and getCallerInfo to
 * anserCall and hangUp, which report through callbacks from executor tasks. initTALKSDK sets up
 * both libraries that the rest relies on.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMIN_PARAM_LIST;
import com.hikvision.netsdk.NET_DVR_CALLER_INFO;
import com.hikvision.netsdk.NET_DVR_CALL_STATUS;
import com.hikvision.netsdk.NET_DVR_CONTROL_GATEWAY;
import com.hikvision.netsdk.NET_DVR_MULTI_ALARMIN_COND;
import com.hikvision.netsdk.NET_DVR_SDKLOCAL_CFG;
import com.hikvision.netsdk.NET_DVR_SERVER_DEVICE_INFO;
import com.hikvision.netsdk.NET_DVR_VIDEO_CALL_PARAM;
import com.hikvision.netsdk.NET_DVR_XML_CONFIG_INPUT;
import com.hikvision.netsdk.NET_DVR_XML_CONFIG_OUTPUT;
import com.sun.jna.Pointer;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZLeaveMessage;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.SDCardUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cybeza.isms.hikvision.com.zhyjtalklib.bean.CallInfoMesssage;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.CallerInfo;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.ConfigConstant;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.DefenceArea;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.DeployConstant;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.DeviceSerial;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.OutDoorDevice;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.PushMessage;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.TwoDimensionUnlockConfigBusiness;
import zhy.petrel.hikvision.com.lib_image.capture.CaptureBusiness;
import cybeza.isms.hikvision.com.zhyjtalklib.error.ErrorsManager;
import cybeza.isms.hikvision.com.zhyjtalklib.error.LastErrorCode;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.HttpUtil;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.PhoneUtils;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import cybeza.isms.hikvision.com.zhyjtalklib.utils.LocalFileUtil;
import com.pelnezo.utils.Toaster;

/**
 * One shared instance holds mutable state: the two players, the cached device and the stored talk
 * callback. Only the methods marked synchronized lock this instance while they swap the cached
 * device; the others, including the call and player paths, do not take the lock.
 */
public class TALKSDK {

    /**
     * Target for the results of the two-argument sendAnserCallToDevice. anserCall and hangUp store
     * their callback here before starting work, so a later call to either replaces the target of a
     * command still in flight.
     */
    private TalkVoiceCallBack talkCallBack;

    /**
     * Created eagerly when the class loads; getInstance always returns this same object, and the
     * inner tasks also reach it through TALKSDK.getInstance().
     */
    private final static TALKSDK instance = new TALKSDK();

    /**
     * Video player for the current call. startRealPlay releases and replaces it on each start and
     * sets it to null when any start step fails. stopRealPlay keeps the object, so captrue,
     * startRecord and stopRecord still find it non-null after a stop.
     */
    private EZPlayer mEZplayer;
    /**
     * Second player kept only for two-way voice; startVoiceTalk creates it on the fixed channel
     * 65534 after releasing any earlier one, while stopVoiceTalk leaves the object in place.
     */
    private EZPlayer mEZtalker;
    /**
     * Cached station shared by most device methods; it carries the login user ID, the last login
     * failure time, and the cached scene, deploy status and defence areas. Any method given a
     * different serial replaces it with a fresh IndoorDevice, so the next login and all cached
     * values then belong to the new object.
     */
    private IndoorDevice device;

    public static TALKSDK getInstance() {
        return instance;
    }


    /**
     * Returns null until startRealPlay has created a player, and again after a start step failed.
     */
    public EZPlayer getEZplayer() {
        return mEZplayer;
    }

    /**
     * 初始化TALKSDK
     */
    public void initTALKSDK(String apkKey) {
        // Initializes the EZ open library with the application context and the given key, then the
        // HCNet library; the other methods depend on both being set up, so this runs before them.
        EZOpenSDK.initLib(BaseApplication.getIns(), apkKey, "");
        initHCNet();
    }

    /**
     * 设置accessToken
     * @param accessToken
     */
    public void setEzAccessToken(String accessToken) {
        // Only sets the token inside EZOpenSDK; createEzvizUser reads the token for device logins
        // from EZVIZAccountBusiness instead.
        EZOpenSDK.getInstance().setAccessToken(accessToken);
    }

    public String getEzAccessToken() {
        // Yields null when the SDK instance or its token object is missing, so callers must handle
        // a null token.
        String accessToken = null;
        if (EZOpenSDK.getInstance() != null && EZOpenSDK.getInstance().getEZAccessToken() != null) {
            accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
        }
        return accessToken;
    }

    private void initHCNet() {
        // NET_DVR_Init comes first because the following configuration calls act on the
        // initialized library.
        HCNetSDK.getInstance().NET_DVR_Init();

        String path = BaseApplication.getIns().getPackageResourcePath();
        HCNetSDK.getInstance().NET_DVR_SetSimAbilityPath(path, Environment.getExternalStorageDirectory().getPath());

        // Reads the current local configuration and writes it back with only byEnableAbilityParse
        // changed to 1, so the other local settings keep their values.
        NET_DVR_SDKLOCAL_CFG struSdkCfg = new NET_DVR_SDKLOCAL_CFG();
        HCNetSDK.getInstance().NET_DVR_GetSDKLocalConfig(struSdkCfg);
        struSdkCfg.byEnableAbilityParse = 1;
        HCNetSDK.getInstance().NET_DVR_SetSDKLocalConfig(struSdkCfg);

        // Sets the device connection timeout to 8000 ms.
        HCNetSDK.getInstance().NET_DVR_SetConnectTime(8000);

        //启用日志文件写入接口
        HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, Environment.getExternalStorageDirectory().getPath() + "/netsdklog/", true);


    }


    /**
     * 判断消息类型
     * @param message
     * @return 消息类型，无法识别时为-1
     */
    public int isVoiceTalkMessage(String message) {
        // Classifies a push message by the comma-separated ext field of its JSON. Prefix 1 gives 0
        // for event 10062, 1 or 2 for 10063 depending on ext[8], 2 for 10064 and 3 for any other
        // event. Prefix 99 gives 0, 1 or 2 by which ring marker the raw text contains. Prefix 2
        // gives 4. Everything else, including a message Gson parses to null, stays -1. The same
        // number means different things across prefixes; 0 is both an incoming call and a ring:0
        // hang-up.
        int messageType = -1;
        Gson gson = new Gson();
        PushMessage pushMessage = gson.fromJson(message, PushMessage.class);
        if (pushMessage != null) {
            // Field positions used by this class: 0 message kind, 1 creation time, 2 device
            // serial, 4 event code, 7 a call ID after an ampersand, 8 the cancel reason.
            String[] ext = pushMessage.getExt().split(",");
            if (ext.length > 0 && ext[0].equals("1")) {
                if (ext[4].equals("10062")) {
                    //有视频呼叫进来
                    messageType = 0;
                } else if (ext[4].equals("10063")){
                    // For event 10063 only 1 and 2 in ext[8] change the result; any other number
                    // leaves -1. Example: ext "1,a,b,c,10063,f,g,h,2" splits so ext[4] is 10063
                    // and ext[8] is 2, giving 2.
                    if (Integer.valueOf(ext[8]) == 1) {
                        //主动拨打 取消
                        messageType = 1;
                    } else if (Integer.valueOf(ext[8]) == 2) {
                        //被动取消 没有接听
                        messageType = 2;
                    }
                } else if (ext[4].equals("10064")){
                    //取消
                    messageType = 2;
                } else {
                    //拒绝
                    messageType = 3;
                }
            } else if (ext.length > 0 && ext[0].equals("99")) {
                //断开呼叫
                if (message.contains("com.hikvision.4530.ring:0")) {
                    //通过门口机、管理中心、室内机 挂断
                    messageType = 0;
                } else if (message.contains("com.hikvision.4530.ring:1")) {
                    //被呼叫方拒接
                    messageType = 1;
                } else if (message.contains("com.hikvision.4530.ring:2")) {
                    //app挂断
                    messageType = 2;
                }
            } else if (ext.length > 0 && ext[0].equals("2")) {
                //已接听
                messageType = 4;
            }
        }
        return messageType;
    }

    /**
     * 解析视频呼叫消息
     * @param message 返回消息
     */
    public void parseCallMessage(String message, ParseMessageCallBack callBack) {
        // Builds a CallInfoMesssage and reports it through the callback. Only two message shapes
        // reach the callback: prefix 1 with event 10062, and prefix 99 with ring marker 0 whose
        // JSON carries extras. Any other message returns without calling onSuccess or onFailure.
        Gson gson = new Gson();
        PushMessage pushMessage = gson.fromJson(message, PushMessage.class);
        if (pushMessage == null) {
            callBack.onFailure();
            return;
        }
        String[] ext = pushMessage.getExt().split(",");
        if (ext.length > 0 && ext[0].equals("1")) {
            final CallInfoMesssage callInfoMesssage = new CallInfoMesssage();
            callInfoMesssage.setT(pushMessage.getT());
            if (ext[4].equals("10062")) {
                //有视频呼叫进来
                getCallerInfo(ext[2], new CallInfoCallBack() {
                    @Override
                    public void onFailure() {
                        callBack.onFailure();
                    }

                    @Override
                    public void onSuccess(CallerInfo callerInfo) {
                        if (callerInfo != null) {
                            // The channel number comes from the station's caller info, not from
                            // the message; the serial, call ID and creation time come from ext.
                            callInfoMesssage.setChannelNo(callerInfo.getDeviceNo());
                            callInfoMesssage.setExtras(new DeviceSerial(ext[2]));
                            // ext[7] holds the call ID after an ampersand; for "x&37" the parts
                            // are x and 37, so the call ID is 37.
                            String[] callIdParts = ext[7].split("&");
                            callInfoMesssage.setCallId(Integer.valueOf(callIdParts[1]));
                            callInfoMesssage.setCreateTime(ext[1]);

                            callBack.onSuccess(callInfoMesssage);
                        } else {
                            callBack.onFailure();
                        }
                    }
                });
            }
        } else if (ext.length > 0 && ext[0].equals("99")) {
            //断开呼叫
            if (message.contains("com.hikvision.4530.ring:0")) {
                //通过门口机、管理中心、室内机 挂断
                Gson gsons = new Gson();
                // A hang-up message is parsed again as a whole CallInfoMesssage, so its extras and
                // T fields come straight from the JSON; only the channel number is added from the
                // caller info fetched for the extras' serial.
                final CallInfoMesssage callInfoMess = gsons.fromJson(message, CallInfoMesssage.class);
                if (callInfoMess != null && callInfoMess.getExtras() != null) {
                    callInfoMess.setT(callInfoMess.getT());
                    getCallerInfo(callInfoMess.getExtras().getDeviceSerial(), new CallInfoCallBack() {
                        @Override
                        public void onFailure() {
                            callBack.onFailure();
                        }

                        @Override
                        public void onSuccess(CallerInfo callerInfo) {
                            if (callerInfo != null) {
                                callInfoMess.setChannelNo(callerInfo.getDeviceNo());

                                callBack.onSuccess(callInfoMess);
                            } else {
                                callBack.onFailure();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 手机端主动呼叫获取呼叫数据
     * @param deviceSerial 室内机serial
     * @param callBack 结果回调
     */
    public void getCallInfo(String deviceSerial, final ParseMessageCallBack callBack) {
        // Prepares call data for a call the phone starts itself: it sets only the extras serial
        // and, once getCallerInfo answers, the channel number; call ID and creation time stay
        // unset.
        final CallInfoMesssage callInfoMesssage = new CallInfoMesssage();

        DeviceSerial temDeviceSerial = new DeviceSerial();
        temDeviceSerial.setDeviceSerial(deviceSerial);
        // An empty serial returns without calling the callback at all.
        if (StringUtils.isStrEmpty(deviceSerial)) {
            return;
        }

        callInfoMesssage.setExtras(temDeviceSerial);
        getCallerInfo(deviceSerial, new CallInfoCallBack() {
            @Override
            public void onFailure() {
                callBack.onFailure();
            }

            @Override
            public void onSuccess(CallerInfo callerInfo) {
                if (callerInfo != null) {
                    callInfoMesssage.setChannelNo(callerInfo.getDeviceNo());

                    callBack.onSuccess(callInfoMesssage);
                } else {
                    callBack.onFailure();
                }
            }
        });
    }

    /**
     * 获取呼叫者信息
     * @param deviceSerial 室内机序列号
     */
    private synchronized void getCallerInfo(String deviceSerial, final CallInfoCallBack callBack) {
        // Fetches the station's caller info asynchronously. The synchronized lock covers only
        // swapping the cached device and starting the task; the login and the query run later on
        // the limited executor, and onPostExecute delivers the result on the main thread.
        if (device == null || !device.getDeviceSerial().equals(deviceSerial)) {
            EZDeviceInfo deviceInfo = new EZDeviceInfo();
            deviceInfo.setDeviceSerial(deviceSerial);
            device = new IndoorDevice(deviceInfo);
        }

        new AsyncTask<Void, Void, Boolean>() {
            // Written in doInBackground and read in onPostExecute, so the struct passes from the
            // worker thread to the main thread through the task object.
            NET_DVR_CALLER_INFO struCallerInfo;
            @Override
            protected Boolean doInBackground(Void... voids) {
                // 登录失败时不再查询，由 onPostExecute 在主线程报告一次失败
                if (!createEzvizUser(device)) {
                    return false;
                }

                struCallerInfo = new NET_DVR_CALLER_INFO();
                // Fills the caller info struct with config command 16033 on channel 0 using the
                // user ID from the login; the returned flag decides which callback runs.
                return HCNetSDK.getInstance().NET_DVR_GetDVRConfig(device.getUserId(), 16033, 0, struCallerInfo);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                // On either a login or a query failure the SDK's last error is stored, then
                // onFailure runs once; success wraps the struct in a CallerInfo.
                if (isSuccess == false) {
                    int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    ErrorsManager.getInstance().setLastError(iErr);
                    callBack.onFailure();
                } else {
                    callBack.onSuccess(new CallerInfo(struCallerInfo));
                }
            }
        }.executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR);
    }

    /**
     * 通过视频通话解析来电
     * @param surfaceView 视频原view
     * @param handler 在UI线程就行调用
     */
    public void anserCall(final int callID, final String deviceSerial, final int channelNo, final SurfaceView surfaceView, final Handler handler, TalkVoiceCallBack callBack) {
        // Answers a call with two independent tasks on the limited executor: one starts video, the
        // other starts voice, and their order is not fixed. Only the voice result decides the
        // outcome: success sends an answer command whose result reaches the stored talk callback,
        // failure reports onFailure(4). The video task reports nothing.
        setTalkVoiceCallBack(callBack);

        //开启视频
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Runs startRealPlay off the main thread; callID 0 selects the player built from
                // serial and channel, any other value the serial-only player.
                return TALKSDK.getInstance().startRealPlay(callID, deviceSerial, channelNo, surfaceView, handler);
            }
        }.executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR);


        //开启音频
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return TALKSDK.getInstance().startVoiceTalk(deviceSerial, channelNo, handler);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                // callID 0 is a call the device placed; a non-zero callID is a call the phone
                // placed, and it is folded into the command type.
                if (callID != 0){
                    if (isSuccess) {
                        // The call ID goes in front of the digit 2: callID 7 gives 7 * 10 + 2 =
                        // 72, while callID 0 sends plain 2.
                        int type = callID * 10 + 2;
                        TALKSDK.this.sendAnserCallToDevice(deviceSerial, type);
                    } else {
                        // Failure code 4 is also what the two-argument sendAnserCallToDevice
                        // reports, so both answer steps share it.
                        callBack.onFailure(4);
                    }
                } else {
                    if (isSuccess) {
                        TALKSDK.this.sendAnserCallToDevice(deviceSerial, 2);
                    } else {
                        callBack.onFailure(4);
                    }
                }

            }
        }.executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR);

    }

    /**
     * 挂断
     * @param callId ---callID>0,主动拨打
     */
    public void hangUp(final int callId, final String deviceSerial, final TalkVoiceCallBack callBack){
        // Ends a call after checking the station's current call status. getCallStatus runs inside
        // doInBackground, so each status callback below, and any callback they invoke directly,
        // runs on the worker thread; only the command sends report later from onPostExecute.
        setTalkVoiceCallBack(callBack);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                TALKSDK.this.getCallStatus(deviceSerial, new CallStatusCallBack() {
                    @Override
                    public void onAnser() {
                        // Status onAnser: for a device-placed call (callId 0) command 3 is sent
                        // and its result reaches the stored talk callback, which is this same
                        // callBack because it was stored above; for a phone-placed call success is
                        // reported without a command.
                        if (callId == 0){
                            //被动挂断，发送指令到设备，结果由指令完成后报告
                            TALKSDK.this.sendAnserCallToDevice(deviceSerial, 3);
                        } else {
                            callBack.onSuccess();
                        }
                    }

                    @Override
                    public void onNoCallin() {
                        //没有呼叫进来
                        callBack.onSuccess();
                    }

                    @Override
                    public void onHoding() {
                        if (callId != 0){
                            //主动挂断 发送指令
                            int type = callId * 10 + 5;
                            // Status onHoding: sends callId * 10 + 5, so 7 gives 75, or plain 5
                            // for callId 0, reporting through the explicit callback with failure
                            // code 5.
                            TALKSDK.this.sendAnserCallToDevice(deviceSerial, type, callBack);
                        } else {
                            TALKSDK.this.sendAnserCallToDevice(deviceSerial, 5, callBack);
                        }

                    }

                    @Override
                    public void onFailure() {
                        //挂断失败
                        callBack.onFailure(5);
                    }
                });
                return null;
            }
        }.executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR);
    }

    /**
     * 查询呼叫状态
     * @param deviceSerial
     * @param statusCallBack
     */
    public void getCallStatus(String deviceSerial, final CallStatusCallBack statusCallBack) {
        // Runs synchronously and waits on the login and the status query, which is why hangUp
        // calls it from a background task. Unlike getCallerInfo it is not synchronized.
        if (device == null || !device.getDeviceSerial().equals(deviceSerial)) {
            EZDeviceInfo deviceInfo = new EZDeviceInfo();
            deviceInfo.setDeviceSerial(deviceSerial);
            device = new IndoorDevice(deviceInfo);
        }

        if (!createEzvizUser(device)) {
            statusCallBack.onFailure();
            return;
        }

        NET_DVR_CALL_STATUS struCallStatus = new NET_DVR_CALL_STATUS();
        // Reads the call status with status command 16034 and no condition buffer.
        boolean isSuccess = HCNetSDK.getInstance().NET_DVR_GetDeviceStatus(device.getUserId(), 16034, null, struCallStatus);
        if (isSuccess == false) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
            statusCallBack.onFailure();
        } else {
            // Maps byCallStatus 1 to onNoCallin, 2 to onAnser and 3 to onHoding; any other value
            // goes to onFailure, as does a failed query.
            switch (struCallStatus.byCallStatus) {
                case 1:
                    //没有呼叫进来
                    statusCallBack.onNoCallin();
                    break;
                case 2:
                    statusCallBack.onAnser();
                    break;
                case 3:
                    statusCallBack.onHoding();
                    break;
                default:
                    statusCallBack.onFailure();
                    break;
            }
        }
    }


    /**
     * 发送接听指令
     * @param deviceSerial
     * @param type 2接听 3结束呼叫
     */
    public void sendAnserCallToDevice(String deviceSerial, final int type){
        // Sends a video call command type to the station on a worker task and reports to the
        // stored talk callback: onSuccess, or onFailure(4) after saving the last error. anserCall
        // uses it with 2 or callID * 10 + 2 and hangUp with 3, both after storing their callback.
        if (device == null || !device.getDeviceSerial().equals(deviceSerial)) {
            EZDeviceInfo deviceInfo = new EZDeviceInfo();
            deviceInfo.setDeviceSerial(deviceSerial);
            device = new IndoorDevice(deviceInfo);
        }

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean isSuccess = false;
                if (createEzvizUser(device)) {
                    NET_DVR_VIDEO_CALL_PARAM param = new NET_DVR_VIDEO_CALL_PARAM();
                    // The type goes into dwCmdType and is written with config command 16036 on
                    // channel 0; when the login fails the command is not sent and the result is
                    // false.
                    param.dwCmdType = type;
                    isSuccess = HCNetSDK.getInstance().NET_DVR_SetDVRConfig(device.getUserId(), 16036, 0, param);
                }
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                if (isSuccess == false) {
                    int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    ErrorsManager.getInstance().setLastError(iErr);
                    talkCallBack.onFailure(4);
                } else {
                    talkCallBack.onSuccess();
                }
            }
        }.executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR);
    }

    /**
     * 发送指令给设备
     * @param deviceSerial
     * @param type
     */
    public void sendAnserCallToDevice(String deviceSerial, final int type, final TalkVoiceCallBack callBack){
        // Same command send as the two-argument form, but it reports to the given callback and
        // uses failure code 5, the code hangUp uses for its other failures.
        if (device == null || !device.getDeviceSerial().equals(deviceSerial)) {
            EZDeviceInfo deviceInfo = new EZDeviceInfo();
            deviceInfo.setDeviceSerial(deviceSerial);
            device = new IndoorDevice(deviceInfo);
        }

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean isSuccess = false;
                if (createEzvizUser(device)) {
                    NET_DVR_VIDEO_CALL_PARAM param = new NET_DVR_VIDEO_CALL_PARAM();
                    param.dwCmdType = type;
                    isSuccess = HCNetSDK.getInstance().NET_DVR_SetDVRConfig(device.getUserId(), 16036, 0, param);
                }
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                if (isSuccess == false) {
                    int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    ErrorsManager.getInstance().setLastError(iErr);
                    callBack.onFailure(5);
                } else {
                    callBack.onSuccess();
                }
            }
        }.executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR);
    }

    /**
     * 开启视频播放
     *
     * @param surfaceView
     */
    public boolean startRealPlay(final int callId, String deviceSerial, int channelNo, SurfaceView surfaceView, Handler handler) {

        // 1、monitor不为空，2、无网络不启动
        if (!PhoneUtils.isNetWorkConnected() || deviceSerial == null || EZOpenSDK.getInstance() == null) {
            return false;
        }
        // 3、释放之前的播放器，重新创建
        if (mEZplayer != null) {
            // Each start releases the previous video player, so this field holds at most one live
            // player and a new start replaces the earlier view.
            EZOpenSDK.getInstance().releasePlayer(mEZplayer);
            mEZplayer = null;
        }

        if (mEZplayer == null) {
            // callId 0 (device-placed call) opens the given channel on the serial; any other
            // callId opens the serial without a channel, so channelNo is not used for phone-placed
            // calls.
            if (callId == 0){
                //设备呼叫
                mEZplayer = EzvizAPI.getInstance().createPlayerWithDeviceSerial(deviceSerial, channelNo, 1);
            } else {
                //手机呼叫
                mEZplayer = EzvizAPI.getInstance().createPlayer(deviceSerial, 1);
            }

        }

        // 设置回调并调用SDK播放
        if (mEZplayer != null) {
            // The handler, the surface and the start must all succeed in this order. The first
            // failure releases and drops the player and returns false.
            if (!mEZplayer.setHandler(handler)) {
                EZOpenSDK.getInstance().releasePlayer(mEZplayer);
                mEZplayer = null;
                return false;
            }

            // 把 SurfaceHolder 设置给 SDK
            if (!mEZplayer.setSurfaceHold(surfaceView.getHolder())) {
                EZOpenSDK.getInstance().releasePlayer(mEZplayer);
                mEZplayer = null;
                return false;
            }
            // SDK播放
            if (!mEZplayer.startRealPlay()) {
                EZOpenSDK.getInstance().releasePlayer(mEZplayer);
                mEZplayer = null;
                return false;
            }
            return true;
        }
        return false;

    }

    /**
     * 停止视频回放
     */
    public boolean stopRealPlay() {
        // Returns false when there is no player. The player is kept after stopping; only its
        // handler and surface are detached, so the caller's view and handler are no longer held
        // while capture and recording still see a player.
        boolean isSuccess = false;
        // 停止视频播放
        if (mEZplayer != null) {
            isSuccess = mEZplayer.stopRealPlay();
            mEZplayer.setHandler((Handler) null);
            mEZplayer.setSurfaceHold((SurfaceHolder) null);
        }
        return isSuccess;
    }

    /**
     * 开始声音播放
     *
     * @return
     */
    public boolean startVoice() {
        // Precondition: startRealPlay has left a player in mEZplayer, which is used here without a
        // null check.
        return mEZplayer.openSound();
    }

    /**
     * 关闭声音播放
     */
    public boolean stopVoice() {
        // Same precondition as startVoice: a player must exist in mEZplayer.
        return mEZplayer.closeSound();
    }

    /**
     * 开启音频通话
     *
     * @param deviceSerial
     * @param handler
     * @return
     */
    public boolean startVoiceTalk(String deviceSerial, int channelNo, Handler handler) {
        // Opens two-way voice on a separate player built for the fixed channel 65534, after
        // releasing any earlier talker. It returns false when offline, when the SDK instance is
        // missing, when no player could be created or when setHandler fails; otherwise it returns
        // the result of startVoiceTalk.
        if (!PhoneUtils.isNetWorkConnected() || EZOpenSDK.getInstance() == null) {
            return false;
        }


        if (mEZtalker != null) {
            EZOpenSDK.getInstance().releasePlayer(mEZtalker);
            mEZtalker = null;
        }

        if (mEZtalker == null) {
            mEZtalker = EzvizAPI.getInstance().createPlayerWithDeviceSerial(deviceSerial, 65534, 1);
        }

        if (mEZtalker != null) {
            if (!mEZtalker.setHandler(handler)) {
                EZOpenSDK.getInstance().releasePlayer(mEZtalker);
                return false;
            }
            boolean result = mEZtalker.startVoiceTalk();
            mEZtalker.setVoiceTalkStatus(true);
            return result;
        }

        return false;
    }

    /**
     * 关闭音频通话
     *
     * @return
     */
    public boolean stopVoiceTalk() {
        // Returns false only when no talker exists; otherwise it stops talk, detaches the handler
        // and returns true without checking the stop result.
        if (mEZtalker == null) {
            return false;
        }

        // The talk player object stays in mEZtalker, so a later startVoiceTalk releases and
        // replaces it.
        mEZtalker.stopVoiceTalk();
        mEZtalker.setHandler((Handler) null);

        return true;
    }

    /**
     * 远程开锁
     *
     * @param deviceSerial
     * @param controlType
     * @param channel
     * @return
     */
    public boolean remoteUnlock(String deviceSerial, byte controlType, int channel) {
        // Sends a remote control command for gateway index channel through the cached device's
        // login. Returns false on login failure, on a negative channel, or when the command fails,
        // storing the SDK error only in the last case.
        boolean isSuccess = false;
        if (device == null || !device.getDeviceSerial().equals(deviceSerial)) {
            EZDeviceInfo deviceInfo = new EZDeviceInfo();
            deviceInfo.setDeviceSerial(deviceSerial);
            device = new IndoorDevice(deviceInfo);
        }

        if (!createEzvizUser(device)){
            return isSuccess;
        }

        if (channel >= 0) {
            NET_DVR_CONTROL_GATEWAY struControlGateway = new NET_DVR_CONTROL_GATEWAY();
            // Command, lock type, gateway index and the caller's control type fill the gateway
            // struct that is sent with control code 16009.
            struControlGateway.byCommand = 1;
            struControlGateway.byLockType = 0;
            struControlGateway.dwGatewayIndex = channel;
            struControlGateway.byControlType = controlType;

            isSuccess = HCNetSDK.getInstance().NET_DVR_RemoteControl(device.getUserId(), 16009, struControlGateway);
            if (isSuccess == false) {
                int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
                ErrorsManager.getInstance().setLastError(iErr);
            }
        }
        return isSuccess;
    }

    /**
     * 获取设备信息
     *
     * @param deviceSerial
     */
    public EZDeviceInfo getEZDeviceInfo(String deviceSerial) {
        // Returns null when EZOpenSDK throws; the exception is printed and not stored in
        // ErrorsManager.
        EZDeviceInfo deviceInfo = null;
        try {
            deviceInfo = EZOpenSDK.getInstance().getDeviceInfo(deviceSerial);
        } catch (BaseException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }


    /**
     * 视频画面抓拍
     */
    public String captrue() {
        // Saves a frame from the current video player as a full picture and a thumbnail sharing
        // one timestamped name. Returns the full picture path, or null when there is no player, no
        // path, or either write fails.
        String capturePath;
        EZPlayer player = TALKSDK.getInstance().getEZplayer();

        if (player == null) {
            return null;
        }
        Bitmap bmp = player.capturePicture();
        Calendar timeNow = Calendar.getInstance();
        // The name is 17 digits: four for the year, two each for month, day, hour, minute and
        // second, and three for milliseconds; Calendar.MONTH counts from 0, hence the + 1.
        String timeString = String.format("%04d%02d%02d%02d%02d%02d%03d", timeNow.get(Calendar.YEAR), timeNow.get(Calendar.MONTH) + 1, timeNow.get(Calendar.DAY_OF_MONTH), timeNow.get(Calendar.HOUR_OF_DAY),
                timeNow.get(Calendar.MINUTE), timeNow.get(Calendar.SECOND), timeNow.get(Calendar.MILLISECOND));
        String fileName = LocalFileUtil.getFormatedFileName(timeString);
        capturePath = LocalFileUtil.getCaptureFileFullPath(fileName, true);
        String thumPath = LocalFileUtil.getThumbnailsFileFullPath(fileName, true);
        if (capturePath == null) {
            return null;
        }
        // The thumbnail is written before the full picture; if the thumbnail fails, the full
        // picture is never written.
        boolean getCapThumResult = CaptureBusiness.getInstance().createThumbnailsPicture(bmp, thumPath);
        if (!getCapThumResult) {
            return null;
        }
        boolean getCapResult = CaptureBusiness.getInstance().createPicture(bmp, capturePath);
        if (!getCapResult) {
            return null;
        }

        return capturePath;
    }

    /**
     * 开始录制视频
     */
    public String startRecord() {
        // Starts local recording of the current video and saves a thumbnail captured just before
        // recording starts. Returns the thumbnail path on success; null after a toast for missing
        // or full storage; null without a toast when there is no player, no path, or a failed
        // step.
        String fileName;
        String recordPath;
        String thumPath;
        if (!SDCardUtil.isSDCardUseable()) {//检查SDCard
            Toaster.showShort(BaseApplication.getIns(), BaseApplication.getIns().getResources().getString(R.string.memory_card_is_not_available));
            return null;
        }
        // Requires at least 10485760 bytes free, which is 10 * 1024 * 1024, that is 10 MiB.
        if (SDCardUtil.getSDCardRemainSize() < 10485760L) {
            Toaster.showShort(BaseApplication.getIns(), BaseApplication.getIns().getResources().getString(R.string.storage_space_is_full));
            return null;
        }
        if (TALKSDK.getInstance().getEZplayer() == null) {
            return null;
        }
        //开启录像
        Calendar timeNow = Calendar.getInstance();
        String timeString = String.format("%04d%02d%02d%02d%02d%02d%03d", timeNow.get(Calendar.YEAR), timeNow.get(Calendar.MONTH) + 1, timeNow.get(Calendar.DAY_OF_MONTH), timeNow.get(Calendar.HOUR_OF_DAY),
                timeNow.get(Calendar.MINUTE), timeNow.get(Calendar.SECOND), timeNow.get(Calendar.MILLISECOND));
        fileName = LocalFileUtil.getFormatedFileName(timeString);
        recordPath = LocalFileUtil.getRecordFileFullPath(fileName, true);
        thumPath = LocalFileUtil.getThumbnailsFileFullPath(fileName, true);
        if (recordPath == null) {
            return null;
        }
        // The frame is captured before recording starts, so the thumbnail shows the first moment
        // of the recording.
        Bitmap bmp = getInstance().getEZplayer().capturePicture();
        boolean getRecResult = getInstance().getEZplayer().startLocalRecordWithFile(recordPath);
        if (!getRecResult) {
            return null;
        }
        boolean getRecThumResult = CaptureBusiness.getInstance().createThumbnailsPicture(bmp, thumPath);
        if (!getRecThumResult) {
            return null;
        }
        boolean getRecCapResult = CaptureBusiness.getInstance().createPicture(bmp, thumPath);
        if (!getRecCapResult) {
            return null;
        }

        return thumPath;
    }

    /**
     * 停止录制视频
     */
    public boolean stopRecord() {
        // Returns false when there is no player; otherwise returns the player's stop result.
        boolean isStopSuccess = false;

        //关闭录像
        if (getInstance().getEZplayer() != null) {
            isStopSuccess = getInstance().getEZplayer().stopLocalRecord();
        }
        return isStopSuccess;
    }

    /**
     * 获取门口机通道列表
     * @param deviceSerial 设备序列号
     */
    public ArrayList<OutDoorDevice> getOutDoorDeviceList(String deviceSerial) {
        // Lists the outdoor units known to a station. Returns null on login or query failure, and
        // an empty list when the station reports zero devices.
        ArrayList<OutDoorDevice> outDoorDevices = null;

        EZDeviceInfo deviceInfo = new EZDeviceInfo();
        deviceInfo.setDeviceSerial(deviceSerial);
        // Uses a local IndoorDevice rather than the cached one, so each call logs in anew and
        // deletes that login again before returning.
        IndoorDevice indoorDevice = new IndoorDevice(deviceInfo);

        if (!createEzvizUser(indoorDevice)) {
            return outDoorDevices;
        }

        NET_DVR_SERVER_DEVICE_INFO struDeviceInfo = new NET_DVR_SERVER_DEVICE_INFO();
        boolean isSuccess = HCNetSDK.getInstance().NET_DVR_GetDVRConfig(indoorDevice.getUserId(), 16035,  0, struDeviceInfo);
        if (isSuccess == false) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
        } else {
            // dwDeviceNum decides how many entries of struDeviceCfg are read, in order from index
            // 0.
            int count = struDeviceInfo.dwDeviceNum;
            outDoorDevices = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                OutDoorDevice outDoorDevice = new OutDoorDevice();
                // Each entry's name, ID and type are copied along with the station serial, so the
                // list holds no reference to the login.
                outDoorDevice.setDeviceName(new String(struDeviceInfo.struDeviceCfg[i].byDeviceName));
                outDoorDevice.setDeviceNo(struDeviceInfo.struDeviceCfg[i].byDeviceID);
                outDoorDevice.setDeviceType(struDeviceInfo.struDeviceCfg[i].byDeviceType);
                outDoorDevice.setIndoorDeviceSerial(indoorDevice.getDeviceSerial());
                outDoorDevices.add(outDoorDevice);
            }
        }
        // The temporary login is deleted on both the success and the query-failure path; the early
        // return on login failure has nothing to delete.
        HCNetSDKJNAInstance.getInstance().NET_DVR_DeleteOpenEzvizUser(indoorDevice.getUserId());
        return outDoorDevices;
    }

    /**
     * 电梯控制
     * @param deviceSerial 室内机序列号
     */
    public synchronized boolean liftControl(String deviceSerial) {
        // Asks the station to call the elevator with an empty CallElevatorCfg body; the returned
        // flag is the only result, as the response buffer is not read.
        boolean isSuccess = false;
        if (device == null || !device.getDeviceSerial().equals(deviceSerial)) {
            EZDeviceInfo deviceInfo = new EZDeviceInfo();
            deviceInfo.setDeviceSerial(deviceSerial);
            device = new IndoorDevice(deviceInfo);
        }

        if (!createEzvizUser(device)){
            return isSuccess;
        }

        // Request line and body are copied as UTF-8 bytes into the struct's own buffers, with
        // their lengths stored beside them; every XML request in this class ends its request line
        // in CRLF.
        NET_DVR_XML_CONFIG_INPUT struXmlConfigInput = new NET_DVR_XML_CONFIG_INPUT();
        try {
            String requestUrl = "PUT /ISAPI/VideoIntercom/callElevator\r\n";
            byte[] byRequestUrl = requestUrl.getBytes("UTF-8");
            System.arraycopy(byRequestUrl, 0, struXmlConfigInput.lpRequestUrl, 0, byRequestUrl.length);
            struXmlConfigInput.dwRequestUrlLen = byRequestUrl.length;

            String inBuffer = "<CallElevatorCfg version=\"2.0\" xmlns=\"http://www.isapi.org/ver20/XMLSchema\"></CallElevatorCfg>\r\n";
            byte[] byInBuffer = inBuffer.getBytes("UTF-8");
            System.arraycopy(byInBuffer, 0, struXmlConfigInput.lpInBuffer, 0, byInBuffer.length);
            struXmlConfigInput.dwInBufferSize = byInBuffer.length;
        } catch (UnsupportedEncodingException e) {
            return isSuccess;
        }

        NET_DVR_XML_CONFIG_OUTPUT struXmlConfigOutput = new NET_DVR_XML_CONFIG_OUTPUT();
        // The output side declares a 10240-byte buffer and the same size for status; every XML
        // request in this class uses these two values.
        struXmlConfigOutput.dwOutBufferSize = 10240;
        struXmlConfigOutput.dwStatusSize = struXmlConfigOutput.dwOutBufferSize;

        isSuccess = HCNetSDK.getInstance().NET_DVR_STDXMLConfig(device.getUserId(), struXmlConfigInput, struXmlConfigOutput);
        if (isSuccess == false) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
        }

        return isSuccess;
    }

    /**
     * 查询指定时间段内留言列表
     */
    public List<EZLeaveMessage> getLeaveMessageList(String deviceSerial, int pageStart, int pageSize,
                                                  Calendar timeStart, Calendar timeEnd) throws BaseException {
       // Passes through to EZOpenSDK; a BaseException reaches the caller.
       return EZOpenSDK.getInstance().getLeaveMessageList(deviceSerial, pageStart, pageSize, timeStart, timeEnd);
    }

    /**
     * 查询指定时间段内报警列表
     */
    public List<EZAlarmInfo> getAlarmMessageList(String deviceSerial, int pageStart, int pageSize,
                                               Calendar timeStart, Calendar timeEnd) throws BaseException {
        // Same pass-through for alarm records.
        return EZOpenSDK.getInstance().getAlarmList(deviceSerial, pageStart, pageSize, timeStart, timeEnd);
    }


    /**
     * 设置单条报警消息为已读
     * @param message
     * @return
     */
    public synchronized boolean setAlarmMessageRead(EZAlarmInfo message) throws BaseException {
        // Wraps the single alarm ID in a one-element list, the form setAlarmStatus takes.
        ArrayList<String> messageIdList = new ArrayList<String>();
        messageIdList.add(message.getAlarmId());
        return EZOpenSDK.getInstance().setAlarmStatus(messageIdList, EZConstants.EZAlarmStatus.EZAlarmStatusRead);
    }

    /**
     * 设置单条留言消息为已读
     * @param message
     * @return
     */
    public synchronized boolean setLeaveMessageRead(EZLeaveMessage message) throws BaseException {
        ArrayList<String> messageIdList = new ArrayList<String>();
        messageIdList.add(message.getMsgId());
        return EZOpenSDK.getInstance().setLeaveMessageStatus(messageIdList, EZConstants.EZMessageStatus.EZMessageStatusRead);
    }


    /**
     * 获取未读留言消息总数
     * @param devs			设备列表
     * @return
     * @throws BaseException
     */
    public synchronized int getUnreadLeaveMessageCount(String devs) throws BaseException{
        // devs goes to the SDK unchanged; only the message type differs from
        // getUnreadAlarmMessageCount.
        return EZOpenSDK.getInstance().getUnreadMessageCount(devs, EZConstants.EZMessageType.EZMessageTypeLeave);
    }

    /**
     * 获取未读报警消息总数
     * @param devs			设备列表
     * @return
     * @throws BaseException
     */
    public synchronized int getUnreadAlarmMessageCount(String devs) throws BaseException{
        return EZOpenSDK.getInstance().getUnreadMessageCount(devs, EZConstants.EZMessageType.EZMessageTypeAlarm);
    }



    /**
     * 萤石服务器删除设备
     * @param deviceSerial
     * @return
     */
    private boolean deleteDeviceWithServer(String deviceSerial) {

        // Removes a device from the account on the cloud server. Offline stores
        // ERROR_NETWORK_NOT_REACHABLE and a BaseException stores its own code; both return false.
        boolean isSuccess = false;
        try {
            if (!HttpUtil.isNetWorkConnected()) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
            } else {
                isSuccess = EZOpenSDK.getInstance().deleteDevice(deviceSerial);
            }
        } catch (BaseException e) {
            ErrorsManager.getInstance().setLastError(e.getErrorCode());
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * 添加输入序列号,验证码
     * @param mSerialNum
     * @param mVerifyCode
     * @param position
     * @param mHandler
     */
    public void addDeviceBySerial(Context activity, final String mSerialNum, final String mVerifyCode,final int position,Handler mHandler) {
        // Validates on the calling thread, showing a toast and returning for no network or an
        // empty verify code; a null context returns with no feedback. The serial itself is not
        // checked here.
        if (null == activity) {
            return;
        }
        if (!ConnectionDetector.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.add_camera_fail_network_exception, Toast.LENGTH_SHORT).show();
            return ;
        }
        if (TextUtils.isEmpty(mVerifyCode)) {
            Toast.makeText(activity, R.string.input_device_verifycode, Toast.LENGTH_SHORT).show();
            return;
        }
        // 输入序列号,验证码添加设备
        new Thread() {
            // The add runs on a plain new thread, so the result reaches the UI only through
            // mHandler messages.
            public void run() {
                boolean result = false;
                try {
                    if (EZOpenSDK.getInstance() != null) {
                        result = EZOpenSDK.getInstance().addDevice(mSerialNum, mVerifyCode);
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                    ErrorsManager.getInstance().setLastError(e.getErrorCode());
                }
                // A failure carries ErrorsManager's last error as obj and position as arg1; when
                // the SDK instance was missing no new error was stored, so the code is whatever
                // was stored before.
                if (!result) {
                    sendMessage(ZHYJConstants.MSG_ADD_CAMERA_FAIL, ErrorsManager.getInstance().getLastError(), position, mHandler);
                } else {
                    sendMessage(ZHYJConstants.MSG_ADD_CAMERA_SUCCESS, mHandler);
                }
            }
        }.start();
    }

    /**
     * errorCode is boxed into an Integer for obj.
     */
    private void sendMessage(int msgAddCameraFail, int errorCode, int position, Handler mHandler) {
        Message msg = new Message();
        msg.what = msgAddCameraFail;
        msg.obj = errorCode;
        msg.arg1 = position;
        mHandler.sendMessage(msg);
    }

    private void sendMessage(int msgAddCameraSuccess, Handler mHandler) {
        Message msg = new Message();
        msg.what = msgAddCameraSuccess;
        mHandler.sendMessage(msg);
    }

    private void setTalkVoiceCallBack(TalkVoiceCallBack callBack){
        talkCallBack = callBack;
    }

    /**
     * creat ezviz User
     */
     private synchronized boolean createEzvizUser(IndoorDevice device) {
        // Logs the device in through the cloud and stores the resulting user ID on it. A device
        // already holding a user ID of 0 or more is reused without a new login. After a native
        // login failure, attempts within 2000 ms return false at once: a failure at time t blocks
        // a call at t + 1500 ms, while a call at t + 2500 ms tries again.
        if (device == null) {
            return false;
        }
        if (device.getUserId() >= 0) {
            return true;
        } else {
            if (device.isCreateEzvizUserFailed()) {
                long time = System.currentTimeMillis();
                if ((time - device.getCreateEzvizUserFailedTime()) <= 2000) {
                    // 两秒钟之内不要登录
                    return false;
                }
            }
        }

        // The login info is a JNA structure with fixed byte arrays; each value is copied into its
        // array as UTF-8 bytes.
        HCNetSDKByJNA.NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO struLoginInfo = new HCNetSDKByJNA.NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO();
        HCNetSDKByJNA.NET_DVR_DEVICEINFO_V40 struDeviceInfo = new HCNetSDKByJNA.NET_DVR_DEVICEINFO_V40();

        try {
            String sAccessToken;
            // Every account value except the URL is required; a null or empty one returns false
            // without marking a failure, so the 2000 ms wait applies only after native login
            // failures.
            sAccessToken = EZVIZAccountBusiness.getInstance().getAccessToken();
            if (sAccessToken == null || sAccessToken.isEmpty()) {
                return false;
            }
            byte[] sAccessToken0 = sAccessToken.getBytes("UTF-8");
            System.arraycopy(sAccessToken0, 0, struLoginInfo.sAccessToken, 0, sAccessToken0.length);

            byte[] sUrl0=ZHYJConstants.HTTP_URL.getBytes("UTF-8");
            System.arraycopy(sUrl0,0,struLoginInfo.sUrl,0,sUrl0.length);

            String sAppID = EZVIZAccountBusiness.getInstance().getAppId();
            if (sAppID == null || sAppID.isEmpty()) {
                return false;
            }
            byte[] sAppID0 = sAppID.getBytes("UTF-8");
            System.arraycopy(sAppID0, 0, struLoginInfo.sAppID, 0, sAppID0.length);

            String sClientType = EZVIZAccountBusiness.getInstance().getClientType();
            if (sClientType == null || sClientType.isEmpty()) {
                return false;
            }
            byte[] sClientType0 = sClientType.getBytes("UTF-8");
            System.arraycopy(sClientType0, 0, struLoginInfo.sClientType, 0, sClientType0.length);

            String sDeviceID = device.getDeviceSerial();
            if (sDeviceID == null || sDeviceID.isEmpty()) {
                return false;
            }
            byte[] sDeviceID0 = sDeviceID.getBytes("UTF-8");
            System.arraycopy(sDeviceID0, 0, struLoginInfo.sDeviceID, 0, sDeviceID0.length);

            String sFeatureCode = EZVIZAccountBusiness.getInstance().getFeatureCode();
            if (sFeatureCode == null || sFeatureCode.isEmpty()) {
                return false;
            }
            byte[] sFeatureCode0 = sFeatureCode.getBytes("UTF-8");
            System.arraycopy(sFeatureCode0, 0, struLoginInfo.sFeatureCode, 0, sFeatureCode0.length);

            String sNetType = EZVIZAccountBusiness.getInstance().getNetType();
            if (sNetType == null || sNetType.isEmpty()) {
                return false;
            }
            byte[] sNetType0 = sNetType.getBytes("UTF-8");
            System.arraycopy(sNetType0, 0, struLoginInfo.sNetType, 0, sNetType0.length);

            String sOsVersion = EZVIZAccountBusiness.getInstance().getOsVersion();
            if (sOsVersion == null || sOsVersion.isEmpty()) {
                return false;
            }
            byte[] sOsVersion0 = sOsVersion.getBytes("UTF-8");
            System.arraycopy(sOsVersion0, 0, struLoginInfo.sOsVersion, 0, sOsVersion0.length);

            String sSdkVersion = EZVIZAccountBusiness.getInstance().getSdkVersion();
            if (sSdkVersion == null || sSdkVersion.isEmpty()) {
                return false;
            }
            byte[] sSdkVersion0 = sSdkVersion.getBytes("UTF-8");
            System.arraycopy(sSdkVersion0, 0, struLoginInfo.sSdkVersion, 0, sSdkVersion0.length);

            String sEzvizServerAddress = HttpUtil.getInetAddress(ZHYJConstants.EZVIZ_SERVER_ADDRESS);  // 将服务器域名解析为IP
            if (sEzvizServerAddress == null || sEzvizServerAddress.isEmpty()) {
                return false;
            }
            byte[] sEzvizServerAddress0 = sEzvizServerAddress.getBytes("UTF-8");
            System.arraycopy(sEzvizServerAddress0, 0, struLoginInfo.sEzvizServerAddress, 0, sEzvizServerAddress0.length);

        } catch (UnsupportedEncodingException e) {
            return false;
        }

        // The port is narrowed to a short to fit the wPort field.
        struLoginInfo.wPort = (short) ZHYJConstants.EZVIZ_SERVER_PORT;


        // write copies the Java field values into the structure's native memory, which the native
        // call reads through the pointer; passing a raw Pointer skips JNA's automatic sync, so
        // write must run first.
        struLoginInfo.write();
        Pointer pLoginInfo = struLoginInfo.getPointer();
        Pointer pDeviceInfo = struDeviceInfo.getPointer();
        // A user ID of 0 or more means success; a negative value means the login failed.
        int userID = HCNetSDKJNAInstance.getInstance().NET_DVR_CreateOpenEzvizUser(pLoginInfo, pDeviceInfo);

        // A failure records the flag and the time for the 2000 ms wait and stores the native last
        // error.
        if (userID < 0) {
            device.setCreateEzvizUserFailed(true);
            device.setCreateEzvizUserFailedTime(System.currentTimeMillis());
            int errorCode = HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(errorCode);
            return false;
        }
        // Success clears the failure flag, so the wait no longer applies.
        device.setCreateEzvizUserFailed(false);
        device.setUserId(userID);
        return true;
    }

    /**
     * delete ezviz User
     */
    private synchronized void deleteEzvizUser(IndoorDevice device){
        // Deletes the device's login and resets its user ID to -1, so the next createEzvizUser
        // logs in again instead of reusing the ID.
        if (device == null) {
            return;
        }
        if (device.getUserId() >= 0) {
            HCNetSDK.getInstance().NET_DVR_DeleteOpenEzvizUser(device.getUserId());
            device.setUserId(-1);
        }
    }

    /**
     * get the scene mode of indoor station
     * @return the scene type eg: SCENE_HOME、SCENE_OUTDOOR、SCENE_SLEEP、SCENE_CUSTOM
     */
    public synchronized ConfigConstant.SCENE_TYPE getSceneMode(String deviceSerial) {
        // Reads the station's current scene through an ISAPI GET, parses it with
        // IndoorDeviceXmlParse and caches it on the device. Any failure, including an empty reply
        // or XML that does not parse to a scene, returns null.
        if (device == null || !device.getDeviceSerial().equals(deviceSerial)) {
            EZDeviceInfo deviceInfo = new EZDeviceInfo();
            deviceInfo.setDeviceSerial(deviceSerial);
            device = new IndoorDevice(deviceInfo);
        }

        if (!createEzvizUser(device)){
            return null;
        }

        NET_DVR_XML_CONFIG_INPUT struXmlConfigInput = new NET_DVR_XML_CONFIG_INPUT();
        try {
            String requestUrl = "GET /ISAPI/VideoIntercom/scene/nowMode/capabilities\r\n";
            byte[] byRequestUrl = requestUrl.getBytes("UTF-8");
            System.arraycopy(byRequestUrl, 0, struXmlConfigInput.lpRequestUrl, 0, byRequestUrl.length);
            struXmlConfigInput.dwRequestUrlLen = byRequestUrl.length;
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        NET_DVR_XML_CONFIG_OUTPUT struXmlConfigOutput = new NET_DVR_XML_CONFIG_OUTPUT();
        struXmlConfigOutput.dwOutBufferSize = 10240;
        struXmlConfigOutput.dwStatusSize = struXmlConfigOutput.dwOutBufferSize;

        boolean isSuccess = HCNetSDK.getInstance().NET_DVR_STDXMLConfig(device.getUserId(), struXmlConfigInput, struXmlConfigOutput);
        if (isSuccess == false) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
            return null;
        }

        if (struXmlConfigOutput.lpOutBuffer == null) {
            return null;
        }

        // Only the bytes up to the first zero within dwReturnedXMLSize become the string.
        String outBufferStr = getStringByOutBuffer(struXmlConfigOutput.lpOutBuffer, struXmlConfigOutput.dwReturnedXMLSize);
        if (StringUtils.isStrEmpty(outBufferStr)) {
            return null;
        }

        ConfigConstant.SCENE_TYPE sceneType = IndoorDeviceXmlParse.parseSceneModeXml(outBufferStr);
        if (sceneType == null) {
            return null;
        }

        device.setSceneType(sceneType);
        return sceneType;
    }


    /**
     * get the deploy status of indoor station
     * @return true if deployed otherwise false
     */
    public synchronized boolean getDeployStatus(String deviceSerial) {
        // Reads whether the station is deployed. False comes back both for not deployed and for
        // any failure; SDK failures store an error in ErrorsManager, while an empty reply or a
        // parse failure stores nothing.
        if (device == null || !device.getDeviceSerial().equals(deviceSerial)) {
            EZDeviceInfo deviceInfo = new EZDeviceInfo();
            deviceInfo.setDeviceSerial(deviceSerial);
            device = new IndoorDevice(deviceInfo);
        }

        if (!createEzvizUser(device)){
            return false;
        }

        NET_DVR_XML_CONFIG_INPUT struXmlConfigInput = new NET_DVR_XML_CONFIG_INPUT();
        try {
            String requestUrl = "GET /ISAPI/SecurityCP/AlarmControlByPhone\r\n";
            byte[] byRequestUrl = requestUrl.getBytes("UTF-8");
            System.arraycopy(byRequestUrl, 0, struXmlConfigInput.lpRequestUrl, 0, byRequestUrl.length);
            struXmlConfigInput.dwRequestUrlLen = byRequestUrl.length;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        NET_DVR_XML_CONFIG_OUTPUT struXmlConfigOutput = new NET_DVR_XML_CONFIG_OUTPUT();
        struXmlConfigOutput.dwOutBufferSize = 10240;
        struXmlConfigOutput.dwStatusSize = struXmlConfigOutput.dwOutBufferSize;

        boolean isSuccess = HCNetSDK.getInstance().NET_DVR_STDXMLConfig(device.getUserId(), struXmlConfigInput, struXmlConfigOutput);
        if (isSuccess == false) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
            return false;
        }

        if (struXmlConfigOutput.lpOutBuffer == null) {
            return false;
        }

        String outBufferStr = getStringByOutBuffer(struXmlConfigOutput.lpOutBuffer, struXmlConfigOutput.dwReturnedXMLSize);
        if (StringUtils.isStrEmpty(outBufferStr)) {
            return false;
        }

        Boolean deployStatus = IndoorDeviceXmlParse.parseDeployStatusXml(outBufferStr);
        if (deployStatus == null) {
            return false;
        }

        device.setDeployStatus(deployStatus);
        // The parsed value is cached on the device before it is returned unboxed.
        return deployStatus;
    }

    /**
     * send app key
     * @return true if success otherwise false
     */
    public boolean sendAppKey(String deviceSerial, String key){


        // Always builds a new IndoorDevice, even for the current serial, so each call logs in
        // fresh and the old object's login and cached values are dropped. It is not synchronized.
        EZDeviceInfo deviceInfo = new EZDeviceInfo();
        deviceInfo.setDeviceSerial(deviceSerial);
        device = new IndoorDevice(deviceInfo);

        if (!createEzvizUser(device)){
            return false;
        }

        NET_DVR_XML_CONFIG_INPUT struXmlConfigInput = new NET_DVR_XML_CONFIG_INPUT();
        try {
            String requestUrl = "PUT /ISAPI/VideoIntercom/AppKeyConfiguration\r\n";
            byte[] byRequestUrl = requestUrl.getBytes("UTF-8");
            System.arraycopy(byRequestUrl, 0, struXmlConfigInput.lpRequestUrl, 0, byRequestUrl.length);
            struXmlConfigInput.dwRequestUrlLen = byRequestUrl.length;

            // The key is HTML-encoded so characters such as < and & cannot break the XML; a null
            // key is concatenated as the text null.
            String inBuffer = "<AppKeyConfiguration version=\"2.0\" xmlns=\"http://www.isapi.org/ver20/XMLSchema\">\r\n" +
                    "<appKeyCode>" + (key == null ? null : TextUtils.htmlEncode(key)) + "</appKeyCode>\r\n" + "</AppKeyConfiguration>\r\n";
            byte[] byInBuffer = inBuffer.getBytes("UTF-8");
            System.arraycopy(byInBuffer, 0, struXmlConfigInput.lpInBuffer, 0, byInBuffer.length);
            struXmlConfigInput.dwInBufferSize = byInBuffer.length;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        NET_DVR_XML_CONFIG_OUTPUT struXmlConfigOutput = new NET_DVR_XML_CONFIG_OUTPUT();
        struXmlConfigOutput.dwOutBufferSize = 10240;
        struXmlConfigOutput.dwStatusSize = struXmlConfigOutput.dwOutBufferSize;

        boolean isSuccess = HCNetSDK.getInstance().NET_DVR_STDXMLConfig(device.getUserId(), struXmlConfigInput, struXmlConfigOutput);
        if (isSuccess == false) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
            return false;
        }
        return isSuccess;
    }

    /**
     * Enable or disable the SYN. device must be set to stay at home mode
     * @param deploy set true to enable the SYN otherwise set false
     * @return true if set successfully otherwise false
     */
    public synchronized boolean setDeployStatus(String deviceSerial, Boolean deploy){

        // Sends closeAlarm or setupAlarm to the station's AlarmControlByPhone resource depending
        // on deploy; success is the command's flag only.
        if (device == null || !device.getDeviceSerial().equals(deviceSerial)) {
            EZDeviceInfo deviceInfo = new EZDeviceInfo();
            deviceInfo.setDeviceSerial(deviceSerial);
            device = new IndoorDevice(deviceInfo);
        }

        if (!createEzvizUser(device)){
            return false;
        }

        NET_DVR_XML_CONFIG_INPUT struXmlConfigInput = new NET_DVR_XML_CONFIG_INPUT();
        try {
            String requestUrl = "PUT /ISAPI/SecurityCP/AlarmControlByPhone\r\n";
            byte[] byRequestUrl = requestUrl.getBytes("UTF-8");
            System.arraycopy(byRequestUrl, 0, struXmlConfigInput.lpRequestUrl, 0, byRequestUrl.length);
            struXmlConfigInput.dwRequestUrlLen = byRequestUrl.length;

            String commandType = null;
            // deploy is a Boolean and is unboxed here, so it must not be null.
            if (!deploy){
                commandType = "closeAlarm";
            } else {
                commandType = "setupAlarm";
            }

            String inBuffer = "<AlarmControlByPhoneCfg version=\"2.0\" xmlns=\"http://www.isapi.org/ver20/XMLSchema\">\r\n" +
                    "<commandType>" + commandType + "</commandType>\r\n" + "</AlarmControlByPhoneCfg>\r\n";
            byte[] byInBuffer = inBuffer.getBytes("UTF-8");
            System.arraycopy(byInBuffer, 0, struXmlConfigInput.lpInBuffer, 0, byInBuffer.length);
            struXmlConfigInput.dwInBufferSize = byInBuffer.length;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        NET_DVR_XML_CONFIG_OUTPUT struXmlConfigOutput = new NET_DVR_XML_CONFIG_OUTPUT();
        struXmlConfigOutput.dwOutBufferSize = 10240;
        struXmlConfigOutput.dwStatusSize = struXmlConfigOutput.dwOutBufferSize;

        boolean isSuccess = HCNetSDK.getInstance().NET_DVR_STDXMLConfig(device.getUserId(), struXmlConfigInput, struXmlConfigOutput);
        if (isSuccess == false) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
            return false;
        }
        return isSuccess;
    }

    /**
     *  Set the current scene status. This interface is only used to select the scene status.
     *  The actual deployment area configuration is set by:
     *  @see #setDefenceAreaStatus(IndoorDevice device, int defenceAreaNo, ConfigConstant.SCENE_TYPE sceneType, Boolean deploy)
     *
     * @param sceneType the scene type of expect to set
     * @return true if set scene type successfully otherwise false
     */
    public synchronized boolean setSceneMode(String deviceSerial, ConfigConstant.SCENE_TYPE sceneType){
        // Selects the station's current scene. The login comes before the null check on sceneType,
        // so a null scene still logs in.
        if (device == null || !device.getDeviceSerial().equals(deviceSerial)) {
            EZDeviceInfo deviceInfo = new EZDeviceInfo();
            deviceInfo.setDeviceSerial(deviceSerial);
            device = new IndoorDevice(deviceInfo);
        }

        if (!createEzvizUser(device)){
            return false;
        }

        if (sceneType == null) {
            return false;
        }

        // Scene names sent to the station: SCENE_HOME atHome, SCENE_OUTDOOR goOut, SCENE_SLEEP
        // goToBed, SCENE_CUSTOM custom. getDeployAreaStatusBySceneType and setDefenceAreaStatus
        // use the same mapping, so a change here belongs in all three.
        String nowMode = null;
        if (sceneType == ConfigConstant.SCENE_TYPE.SCENE_HOME) {
            nowMode = "atHome";
        } else if (sceneType == ConfigConstant.SCENE_TYPE.SCENE_OUTDOOR) {
            nowMode = "goOut";
        } else if (sceneType == ConfigConstant.SCENE_TYPE.SCENE_SLEEP) {
            nowMode = "goToBed";
        } else if (sceneType == ConfigConstant.SCENE_TYPE.SCENE_CUSTOM) {
            nowMode = "custom";
        }

        if (nowMode == null) {
            return false;
        }

        NET_DVR_XML_CONFIG_INPUT struXmlConfigInput = new NET_DVR_XML_CONFIG_INPUT();
        try {
            String requestUrl = "PUT /ISAPI/VideoIntercom/scene/nowMode\r\n";
            byte[] byRequestUrl = requestUrl.getBytes("UTF-8");
            System.arraycopy(byRequestUrl, 0, struXmlConfigInput.lpRequestUrl, 0, byRequestUrl.length);
            struXmlConfigInput.dwRequestUrlLen = byRequestUrl.length;

            String inBuffer = "<SceneNowMode version=\"2.0\" xmlns=\"http://www.isapi.org/ver20/XMLSchema\">\r\n" +
                    "<nowMode>" + nowMode + "</nowMode>\r\n" + "</SceneNowMode>\r\n";
            byte[] byInBuffer = inBuffer.getBytes("UTF-8");
            System.arraycopy(byInBuffer, 0, struXmlConfigInput.lpInBuffer, 0, byInBuffer.length);
            struXmlConfigInput.dwInBufferSize = byInBuffer.length;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        NET_DVR_XML_CONFIG_OUTPUT struXmlConfigOutput = new NET_DVR_XML_CONFIG_OUTPUT();
        struXmlConfigOutput.dwOutBufferSize = 10240;
        struXmlConfigOutput.dwStatusSize = struXmlConfigOutput.dwOutBufferSize;

        boolean isSuccess = HCNetSDK.getInstance().NET_DVR_STDXMLConfig(device.getUserId(), struXmlConfigInput, struXmlConfigOutput);
        if (isSuccess == false) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
            return false;
        }
        return isSuccess;
    }

    /**
     * Writes the QR code unlock settings held by TwoDimensionUnlockConfigBusiness to the given
     * device, not the cached one. After the login it returns false when the active time or the
     * usable count is zero or less, or the phone number is empty.
     */
    private boolean configTwoDimensionUnlockInfo(IndoorDevice device) {
        if (!createEzvizUser(device)) {
            return false;
        }

        NET_DVR_XML_CONFIG_INPUT struXmlConfigInput = new NET_DVR_XML_CONFIG_INPUT();
        try {
            String xmlStr = "PUT /ISAPI/VideoIntercom/QRCodeCfg\r\n";
            byte[] requestUrl = xmlStr.getBytes("UTF-8");
            System.arraycopy(requestUrl, 0, struXmlConfigInput.lpRequestUrl, 0, requestUrl.length);
            struXmlConfigInput.dwRequestUrlLen = requestUrl.length;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        try {
            String phoneNumber = TwoDimensionUnlockConfigBusiness.getInstance().getPhoneNumber();
            int activeTime = TwoDimensionUnlockConfigBusiness.getInstance().getActiveTime();
            int availableNumber = TwoDimensionUnlockConfigBusiness.getInstance().getAvailableNumber();
            if (activeTime <= 0) {
                return false;
            }

            if (availableNumber <= 0) {
                return false;
            }

            if (TextUtils.isEmpty(phoneNumber)) {
                return false;
            }

            // The phone number goes in cardNo (HTML-encoded), the usable count in maxSwipeTime and
            // the active time in effectiveUnlockingDuration; unlike the other bodies this one has
            // no trailing CRLF.
            String inBuffer = "<QRCodeCfg version=\"2.0\" xmlns=\"http://www.isapi.org/ver20/XMLSchema\">\r\n" +
                        "<cardNo>" + TextUtils.htmlEncode(phoneNumber) + "</cardNo>\r\n" + "<maxSwipeTime>" + availableNumber + "</maxSwipeTime>\r\n"
                        + "<effectiveUnlockingDuration>" + activeTime + "</effectiveUnlockingDuration>\r\n" + "</QRCodeCfg>";

            byte[] byInBuffer = inBuffer.getBytes("UTF-8");
            System.arraycopy(byInBuffer, 0, struXmlConfigInput.lpInBuffer, 0, byInBuffer.length);
            struXmlConfigInput.dwInBufferSize = byInBuffer.length;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        NET_DVR_XML_CONFIG_OUTPUT struXmlConfigOutput = new NET_DVR_XML_CONFIG_OUTPUT();
        struXmlConfigOutput.dwOutBufferSize = 10240;
        struXmlConfigOutput.dwStatusSize = struXmlConfigOutput.dwOutBufferSize;

        boolean isSuccess = HCNetSDK.getInstance().NET_DVR_STDXMLConfig(device.getUserId(), struXmlConfigInput, struXmlConfigOutput);
        if (isSuccess == false) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
            return false;
        }
        return isSuccess;
    }

    /**
     * verify the password
     * @param password
     * @return true if verify successfully otherwise false
     */
    private synchronized boolean verifyPassword(IndoorDevice device, String password){
        // Sends a password to the station's passwordAuthentication resource for the given device;
        // a null password returns false, but only after the login. The result is only the
        // command's success flag.
        if (!createEzvizUser(device)){
            return false;
        }

        if (password == null) {
            return false;
        }

        NET_DVR_XML_CONFIG_INPUT struXmlConfigInput = new NET_DVR_XML_CONFIG_INPUT();
        try {
            String requestUrl = "PUT /ISAPI/VideoIntercom/passwordAuthentication\r\n";
            byte[] byRequestUrl = requestUrl.getBytes("UTF-8");
            System.arraycopy(byRequestUrl, 0, struXmlConfigInput.lpRequestUrl, 0, byRequestUrl.length);
            struXmlConfigInput.dwRequestUrlLen = byRequestUrl.length;

            // HTML-encoding keeps characters such as < and & in the password from breaking the
            // XML.
            String inBuffer = "<PasswordAuthenticationCfg version=\"2.0\">\r\n" +
                    "<password>" + TextUtils.htmlEncode(password) + "</password>\r\n" + "</PasswordAuthenticationCfg>\r\n";
            byte[] byInBuffer = inBuffer.getBytes("UTF-8");
            System.arraycopy(byInBuffer, 0, struXmlConfigInput.lpInBuffer, 0, byInBuffer.length);
            struXmlConfigInput.dwInBufferSize = byInBuffer.length;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        NET_DVR_XML_CONFIG_OUTPUT struXmlConfigOutput = new NET_DVR_XML_CONFIG_OUTPUT();
        struXmlConfigOutput.dwOutBufferSize = 10240;
        struXmlConfigOutput.dwStatusSize = struXmlConfigOutput.dwOutBufferSize;

        boolean isSuccess = HCNetSDK.getInstance().NET_DVR_STDXMLConfig(device.getUserId(), struXmlConfigInput, struXmlConfigOutput);
        if (isSuccess == false) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
            return false;
        }
        return isSuccess;
    }

    /**
     *  Get the current configuration of the defense area(include four scenes).
     *  @see #getDeployAreaStatusBySceneType(String deviceSerial,ConfigConstant.SCENE_TYPE sceneType)
     *
     * @return the defense area information (include four scenes)
     */
    public IndoorDevice getDefenceAreaStatus(String deviceSerial) {

        // Refreshes the stored status for each of the four scenes in turn through
        // getDeployAreaStatusBySceneType, ignoring each call's result; a scene whose query fails
        // keeps its earlier values.
        getDeployAreaStatusBySceneType(deviceSerial,ConfigConstant.SCENE_TYPE.SCENE_HOME);
        getDeployAreaStatusBySceneType(deviceSerial,ConfigConstant.SCENE_TYPE.SCENE_OUTDOOR);
        getDeployAreaStatusBySceneType(deviceSerial,ConfigConstant.SCENE_TYPE.SCENE_SLEEP);
        getDeployAreaStatusBySceneType(deviceSerial,ConfigConstant.SCENE_TYPE.SCENE_CUSTOM);

        // Returns whatever the device field holds after the four calls, which is the device for
        // deviceSerial because the first call replaces it when needed.
        return device;
    }

    /**
     * get the defense area status by scene type
     * @param deviceSerial the device serial
     * @param sceneType the scene type {@link ConfigConstant.SCENE_TYPE}
     * @return the device information
     */
    public IndoorDevice getDeployAreaStatusBySceneType(String deviceSerial, ConfigConstant.SCENE_TYPE sceneType) {
        // Reads, for one scene, which defence areas are enabled and sets each known area's alarm
        // status for that scene. Areas come from an earlier load such as
        // getDefenceAreaDetectorInfo; with no areas the loop sets nothing and the device is
        // returned.
        if (device == null || !device.getDeviceSerial().equals(deviceSerial)) {
            EZDeviceInfo deviceInfo = new EZDeviceInfo();
            deviceInfo.setDeviceSerial(deviceSerial);
            device = new IndoorDevice(deviceInfo);
        }

        if (!createEzvizUser(device)){
            return null;
        }

        if (sceneType == null) {
            return null;
        }

        String nowMode = null;
        if (sceneType == ConfigConstant.SCENE_TYPE.SCENE_HOME) {
            nowMode = "atHome";
        } else if (sceneType == ConfigConstant.SCENE_TYPE.SCENE_OUTDOOR) {
            nowMode = "goOut";
        } else if (sceneType == ConfigConstant.SCENE_TYPE.SCENE_SLEEP) {
            nowMode = "goToBed";
        } else if (sceneType == ConfigConstant.SCENE_TYPE.SCENE_CUSTOM) {
            nowMode = "custom";
        }

        if (nowMode == null) {
            return null;
        }

        NET_DVR_XML_CONFIG_INPUT struXmlConfigInput = new NET_DVR_XML_CONFIG_INPUT();
        try {
            // The scene name is appended as the sceneMode query parameter.
            String requestUrl = "GET /ISAPI/SecurityCP/BasicParam/sceneZoneCfg?sceneMode=" + nowMode + "\r\n";
            byte[] byRequestUrl = requestUrl.getBytes("UTF-8");
            System.arraycopy(byRequestUrl, 0, struXmlConfigInput.lpRequestUrl, 0, byRequestUrl.length);
            struXmlConfigInput.dwRequestUrlLen = byRequestUrl.length;
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        NET_DVR_XML_CONFIG_OUTPUT struXmlConfigOutput = new NET_DVR_XML_CONFIG_OUTPUT();
        struXmlConfigOutput.dwOutBufferSize = 10240;
        struXmlConfigOutput.dwStatusSize = struXmlConfigOutput.dwOutBufferSize;

        boolean isSuccess = HCNetSDK.getInstance().NET_DVR_STDXMLConfig(device.getUserId(), struXmlConfigInput, struXmlConfigOutput);
        if (isSuccess == false) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
            return null;
        }

        if (struXmlConfigOutput.lpOutBuffer == null) {
            return null;
        }

        String outBufferStr = getStringByOutBuffer(struXmlConfigOutput.lpOutBuffer, struXmlConfigOutput.dwReturnedXMLSize);
        if (StringUtils.isStrEmpty(outBufferStr)) {
            return null;
        }

        // zoneEnable is a string with one character per area; character i being 1 enables area i.
        String zoneEnable = IndoorDeviceXmlParse.parseDeployAreaStatusXml(outBufferStr);
        if (zoneEnable == null) {
            return null;
        }

        // Areas past the end of the string are set to 0. Example: zoneEnable "101" with four areas
        // sets 1, 0, 1, 0.
        int zoneEnableLength = zoneEnable.length();
        ArrayList<DefenceArea> defenceAreas = device.getAllDefenceAreaWithClone();
        for (int i = 0; i < defenceAreas.size(); i++) {
            boolean onStatus = false;
            if (i < zoneEnableLength) {
                onStatus = zoneEnable.substring(i).startsWith("1");
            }

            if (!onStatus) {
                defenceAreas.get(i).setAlarmStatus(sceneType, 0);
            } else {
                defenceAreas.get(i).setAlarmStatus(sceneType, 1);
            }
        }
        return device;
    }

    /**
     * 查询指定防区当前信息
     * @param deviceSerial  设备serial
     * @return  IndoorDevice  包含所有防区信息
     */
    public IndoorDevice getDefenceAreaDetectorInfo(String deviceSerial) {
        // Reloads the station's defence areas: it queries the alarm input parameters and, on
        // success, replaces the device's areas with one DefenceArea per returned entry.
        if (device == null || !device.getDeviceSerial().equals(deviceSerial)) {
            EZDeviceInfo deviceInfo = new EZDeviceInfo();
            deviceInfo.setDeviceSerial(deviceSerial);
            device = new IndoorDevice(deviceInfo);
        }

        if (!createEzvizUser(device)){
            return null;
        }

        // Every one of the 64 zone slots starts at -1, then the first eight get 1111; the
        // remaining 56 stay -1.
        NET_DVR_MULTI_ALARMIN_COND struCond = new NET_DVR_MULTI_ALARMIN_COND();
        //查询1-64防区配置
        for (int i = 0; i < 64; i++) {
            struCond.iZoneNo[i] = -1;
        }
        for (int j = 0; j < 8; j++) {
            struCond.iZoneNo[j] = 1111;
        }

        NET_DVR_ALARMIN_PARAM_LIST struParamList = new NET_DVR_ALARMIN_PARAM_LIST();

        // Reads the parameter list with standard config command 2227 and no status buffer.
        boolean isSuccess = HCNetSDK.getInstance().NET_DVR_GetSTDConfig(device.getUserId(), 2227, struCond, null, struParamList);
        if (!isSuccess) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
            return null;
        }

        // The old areas are cleared only after a successful query, so a failed call leaves them as
        // they were.
        device.clearAllDefenceArea();

        for (int i = 0; i < 64; i++) {
            //防区号
            int wZoneNo = struParamList.struSingleAlarmInParam[i].wZoneNo;
            //探测器类型
            int wDetectorType = struParamList.struSingleAlarmInParam[i].wDetectorType;
            //防区布防状况  0 撤防 1 布防
            int byAlarmType = struParamList.struSingleAlarmInParam[i].byAlarmType;
            //0即时报警 1全天报警 2延时报警
            int byType = struParamList.struSingleAlarmInParam[i].byType;

            // The first entry with zone, detector type, alarm type and type all 0 ends the list;
            // otherwise up to 64 entries are read.
            if (wZoneNo == 0 && wDetectorType == 0 && byAlarmType == 0 && byType == 0) {
                break;
            }

            DefenceArea defenceArea = new DefenceArea(this.device);
            defenceArea.setDefenceAreaNo(wZoneNo);

            // Detector codes 0 to 4, 0xb, 0xe and 0xf map to named detector types; any other code
            // becomes UNKOWN.
            if (wDetectorType == 0) {
                defenceArea.setDetectorType(DeployConstant.DETECTOR_TYPE.PANIC_BUTTON);
            } else if (wDetectorType == 1) {
                defenceArea.setDetectorType(DeployConstant.DETECTOR_TYPE.MAGNETIC_CONTACT);
            } else if (wDetectorType == 2) {
                defenceArea.setDetectorType(DeployConstant.DETECTOR_TYPE.SMOKE_DETECTOR);
            } else if (wDetectorType == 3) {
                defenceArea.setDetectorType(DeployConstant.DETECTOR_TYPE.ACTIVE_INFRARED_DETECTOR);
            } else if (wDetectorType == 4) {
                defenceArea.setDetectorType(DeployConstant.DETECTOR_TYPE.PASSIVE_INFRARED_DETECTOR);
            } else if (wDetectorType == 0xb) {
                defenceArea.setDetectorType(DeployConstant.DETECTOR_TYPE.GAS_DETECTOR);
            } else if (wDetectorType == 0xf) {
                defenceArea.setDetectorType(DeployConstant.DETECTOR_TYPE.WATER_DETECTOR);
            } else if (wDetectorType == 0xe) {
                defenceArea.setDetectorType(DeployConstant.DETECTOR_TYPE.LOCK_DETECTOR);
            } else {
                defenceArea.setDetectorType(DeployConstant.DETECTOR_TYPE.UNKOWN);
            }
            // byAlarmType is stored unchanged as the area's defence status.
            defenceArea.setDefenceStatus(byAlarmType);
            // Only delay alarms (byType 2) read the in and out delays; a byType above 2 leaves the
            // alarm type unset.
            if (byType == 0) {
                defenceArea.setAlarmType(DeployConstant.ALARM_TYPE.INSTANT_ALARM);
            } else if (byType == 1) {
                defenceArea.setAlarmType(DeployConstant.ALARM_TYPE.ALL_DAY_ALARM);
            } else if (byType == 2) {
                defenceArea.setAlarmType(DeployConstant.ALARM_TYPE.DELAY_ALARM);
                defenceArea.setInDelayTime(struParamList.struSingleAlarmInParam[i].wInDelay);
                defenceArea.setOutDelayTime(struParamList.struSingleAlarmInParam[i].wOutDelay);
            }
            this.device.addDefenceArea(defenceArea);
        }
        return this.device;
    }

    /**
     * set the defence status base the particular scene type
     * @param sceneType the scene to be set defence status
     * @param deploy set true to deploy the defence area otherwise set false
     * @return true if set defence area status successfully otherwise false
     */
    public synchronized boolean setDefenceAreaStatus(IndoorDevice device, int defenceAreaNo, ConfigConstant.SCENE_TYPE sceneType, Boolean deploy) {
        // Sets one area's status for one scene by sending the whole zoneEnable string, so every
        // other area's current status is sent back as it is. Uses the given device, not the cached
        // field.
        if (!createEzvizUser(device)){
            return false;
        }

        if (defenceAreaNo < 0) {
            return false;
        }

        if (sceneType == null) {
            return false;
        }

        String nowMode = null;
        if (sceneType == ConfigConstant.SCENE_TYPE.SCENE_HOME) {
            nowMode = "atHome";
        } else if (sceneType == ConfigConstant.SCENE_TYPE.SCENE_OUTDOOR) {
            nowMode = "goOut";
        } else if (sceneType == ConfigConstant.SCENE_TYPE.SCENE_SLEEP) {
            nowMode = "goToBed";
        } else if (sceneType == ConfigConstant.SCENE_TYPE.SCENE_CUSTOM) {
            nowMode = "custom";
        }

        if (nowMode == null) {
            return false;
        }

        ArrayList<DefenceArea> defenceAreas = device.getAllDefenceAreaWithClone();
        if (defenceAreas.isEmpty()) {
            return false;
        }

        // defenceAreaNo is a 0-based index into the device's area list, not a zone number, so it
        // must be below the list size.
        if (defenceAreaNo >= defenceAreas.size()) {
            return false;
        }

        NET_DVR_XML_CONFIG_INPUT struXmlConfigInput = new NET_DVR_XML_CONFIG_INPUT();
        try {
            String requestUrl = "PUT /ISAPI/SecurityCP/BasicParam/sceneZoneCfg?sceneMode=" + nowMode + "\r\n";
            byte[] byRequestUrl = requestUrl.getBytes("UTF-8");
            System.arraycopy(byRequestUrl, 0, struXmlConfigInput.lpRequestUrl, 0, byRequestUrl.length);
            struXmlConfigInput.dwRequestUrlLen = byRequestUrl.length;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        try {
            // One digit per area: the chosen index gets 1 or 0 from deploy, the others their
            // getConfigSceneAlarmStatus, where 0 stays 0 and anything else becomes 1. Example:
            // three areas with statuses 1, 0, 1, index 1 and deploy true give 111.
            StringBuffer status = new StringBuffer();
            for (int i = 0; i < defenceAreas.size(); i++) {
                if (i == defenceAreaNo) {
                    if (!deploy) {
                        status.append("0");
                    } else {
                        status.append("1");
                    }
                } else {
                    if (defenceAreas.get(i).getConfigSceneAlarmStatus() == 0) {
                        status.append("0");
                    } else {
                        status.append("1");
                    }
                }
            }

            String inBuffer = "<SceneZoneCfg version=\"2.0\" xmlns=\"http://www.isapi.org/ver20/XMLSchema\">\r\n" +
                    "<zoneEnable>" + status + "</zoneEnable>\r\n" + "</SceneZoneCfg>\r\n";
            byte[] byInBuffer = inBuffer.getBytes("UTF-8");
            System.arraycopy(byInBuffer, 0, struXmlConfigInput.lpInBuffer, 0, byInBuffer.length);
            struXmlConfigInput.dwInBufferSize = byInBuffer.length;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        NET_DVR_XML_CONFIG_OUTPUT struXmlConfigOutput = new NET_DVR_XML_CONFIG_OUTPUT();
        struXmlConfigOutput.dwOutBufferSize = 10240;
        struXmlConfigOutput.dwStatusSize = struXmlConfigOutput.dwOutBufferSize;

        boolean isSuccess = HCNetSDK.getInstance().NET_DVR_STDXMLConfig(device.getUserId(), struXmlConfigInput, struXmlConfigOutput);
        if (isSuccess == false) {
            int iErr = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorsManager.getInstance().setLastError(iErr);
            return false;
        }
        return isSuccess;
    }

    /**
     * get java String by native byte[]
     * @param outputBuffer
     * @param actualSize actual size
     * @return java String
     */
    private String getStringByOutBuffer(byte[] outputBuffer, int actualSize){
        // Turns a native output buffer into a String using the default charset; a null buffer or a
        // negative size gives null.
        if (outputBuffer == null || actualSize < 0) {
            return null;
        }


        // Example: bytes a, b, 0 with actualSize 10 give len 3; with no zero byte in range len
        // stops at actualSize; actualSize 0 gives an empty string.
        int len = 0;
        // 读到结束符0为止，长度包含该结束符
        while (len < actualSize && outputBuffer[len++] != 0);
        return new String(outputBuffer, 0, len);
    }
}
