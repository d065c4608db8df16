/*
 * Stand-in for the device SDK's Java entry class HCNetSDK; not the vendor's code. Behind it is an
 * indoor unit kept in memory (call status, caller, door stations, gateway unlock, zones, scene
 * mode, arming, the ISAPI XML requests), loaded from device-data.json in this folder.
 */
package com.hikvision.netsdk;


import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备 SDK 入口（单例）。用户号来自 JNA 登录（本地库 hcnetsdk 记下每个用户号对应的序列号）。
 * 测试通过 public static 方法扮演外部世界：访客在门口机呼叫、挂断，室内机面板上改情景模式等。
 */
public class HCNetSDK {

    /** 数据文件，相对工作目录（Maven 在工程根目录运行） */
    public static final String DATA_FILE = "stubs/com/hikvision/netsdk/device-data.json";

    // 错误码
    public static final int NET_DVR_NOERROR = 0;
    public static final int NET_DVR_PASSWORD_ERROR = 1;
    public static final int NET_DVR_NOINIT = 3;
    public static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;
    public static final int NET_DVR_PARAMETER_ERROR = 17;
    public static final int NET_DVR_NOSUPPORT = 23;
    public static final int NET_DVR_DVROPRATEFAILED = 29;
    public static final int NET_DVR_NOENOUGH_BUF = 43;
    public static final int NET_DVR_USERNOTEXIST = 47;

    // 命令号
    public static final int NET_DVR_GET_CALLER_INFO = 16033;
    public static final int NET_DVR_GET_CALL_STATUS = 16034;
    public static final int NET_DVR_GET_SERVER_DEVICE_INFO = 16035;
    public static final int NET_DVR_SET_VIDEO_CALL_PARAM = 16036;
    public static final int NET_DVR_REMOTECONTROL_GATEWAY = 16009;
    public static final int NET_DVR_GET_ALARMIN_PARAM_LIST = 2227;

    // 呼叫状态
    public static final int CALL_STATUS_IDLE = 1;
    public static final int CALL_STATUS_RINGING = 2;
    public static final int CALL_STATUS_IN_CALL = 3;

    private static final String ISAPI_NS = "xmlns=\"http://www.isapi.org/ver20/XMLSchema\"";
    private static final List<String> SCENE_MODES = Arrays.asList("atHome", "goOut", "goToBed", "custom");

    private static final HCNetSDK mInstance = new HCNetSDK();
    private static final Object LOCK = new Object();
    private static Data mData;
    private static int mCallIdSeq = 0;

    private volatile boolean mInited;
    private volatile int mLastError = NET_DVR_NOERROR;
    private byte mEnableAbilityParse;
    private int mConnectTime = 3000;
    private int mLogLevel;
    private String mLogDir;

    private HCNetSDK() {
    }

    public static HCNetSDK getInstance() {
        return mInstance;
    }

    // ---------------------------------------------------------------- 状态（数据文件的结构）

    static class Data {
        List<Unit> indoorUnits = new ArrayList<>();
    }

    static class Unit {
        String serial;
        boolean online = true;
        /** 室内机密码（passwordAuthentication） */
        String password;
        /** 门口机号从 0 起，按列表顺序 */
        List<Station> doorStations = new ArrayList<>();
        List<Zone> zones = new ArrayList<>();
        String sceneMode = "atHome";
        boolean armed;
        /** 每个情景模式下各防区是否启用，每个防区一个 '0'/'1' */
        Map<String, String> sceneZoneEnable = new HashMap<>();
        String appKey;

        // 运行时状态
        transient int callStatus = CALL_STATUS_IDLE;
        transient int callId;
        transient Station caller;
        transient List<Integer> callCommands = new ArrayList<>();
        transient List<Integer> openedGateways = new ArrayList<>();
        transient int lastUnlockControlType;
        transient int elevatorCalls;
        transient String qrCardNo;
        transient int qrMaxSwipeTime;
        transient int qrDuration;
    }

    static class Station {
        int no;
        String name;
        int type;
        int zoneNo;
        int buildingNo;
        int unitNo;
        int floorNo;
    }

    static class Zone {
        /** 防区号，从 1 开始（全 0 的项是列表结束标志） */
        int zoneNo;
        int detectorType;
        /** 0 即时，1 24 小时，2 延时 */
        int alarmType;
        int inDelay;
        int outDelay;
    }

    private static Data data() {
        if (mData == null) {
            mData = load();
        }
        return mData;
    }

    private static Data load() {
        Data data = standin.DataFile.read(DATA_FILE, Data.class);
        if (data == null) {
            data = new Data();
        }
        if (data.indoorUnits == null) {
            data.indoorUnits = new ArrayList<>();
        }
        for (Unit unit : data.indoorUnits) {
            normalize(unit);
        }
        return data;
    }

    private static void normalize(Unit unit) {
        if (unit.doorStations == null) {
            unit.doorStations = new ArrayList<>();
        }
        if (unit.zones == null) {
            unit.zones = new ArrayList<>();
        }
        if (unit.sceneZoneEnable == null) {
            unit.sceneZoneEnable = new HashMap<>();
        }
        if (unit.sceneMode == null) {
            unit.sceneMode = "atHome";
        }
        unit.callStatus = CALL_STATUS_IDLE;
        unit.callCommands = new ArrayList<>();
        unit.openedGateways = new ArrayList<>();
    }

    private static Unit findUnit(String serial) {
        for (Unit unit : data().indoorUnits) {
            if (unit.serial != null && unit.serial.equals(serial)) {
                return unit;
            }
        }
        return null;
    }

    private static Unit requireUnit(String serial) {
        Unit unit = findUnit(serial);
        if (unit == null) {
            throw new IllegalArgumentException("unknown indoor unit " + serial);
        }
        return unit;
    }

    private static Station findStation(Unit unit, int no) {
        for (Station station : unit.doorStations) {
            if (station.no == no) {
                return station;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 测试用：外部世界

    /**
     * 丢掉所有变化（含呼叫状态），重新读数据文件
     */
    public static void reset() {
        synchronized (LOCK) {
            mData = load();
        }
    }

    public static void setOnline(String serial, boolean online) {
        synchronized (LOCK) {
            requireUnit(serial).online = online;
        }
    }

    /**
     * 访客在门口机 doorStationNo 按下呼叫：室内机从空闲变为响铃
     * @return 本次呼叫号（推送消息 ext 第 8 项 "x&amp;呼叫号" 用它）
     */
    public static int ring(String serial, int doorStationNo) {
        synchronized (LOCK) {
            Unit unit = requireUnit(serial);
            Station station = findStation(unit, doorStationNo);
            if (station == null) {
                throw new IllegalArgumentException("no door station " + doorStationNo + " at " + serial);
            }
            if (unit.callStatus != CALL_STATUS_IDLE) {
                throw new IllegalStateException("indoor unit " + serial + " is busy");
            }
            unit.callStatus = CALL_STATUS_RINGING;
            unit.callId = ++mCallIdSeq;
            unit.caller = station;
            return unit.callId;
        }
    }

    /**
     * 门口机一方结束呼叫（访客取消或通话结束）：回到空闲
     */
    public static void visitorHangsUp(String serial) {
        synchronized (LOCK) {
            Unit unit = requireUnit(serial);
            unit.callStatus = CALL_STATUS_IDLE;
        }
    }

    /**
     * 同一室内机的另一部手机（或室内机本身）接听了响铃中的呼叫：进入通话中
     */
    public static void answerElsewhere(String serial) {
        synchronized (LOCK) {
            Unit unit = requireUnit(serial);
            if (unit.callStatus != CALL_STATUS_RINGING) {
                throw new IllegalStateException("indoor unit " + serial + " is not ringing");
            }
            unit.callStatus = CALL_STATUS_IN_CALL;
        }
    }

    /**
     * @return 1 无呼叫，2 响铃，3 通话中
     */
    public static int getCallStatus(String serial) {
        synchronized (LOCK) {
            return requireUnit(serial).callStatus;
        }
    }

    /**
     * @return 收到的 16036 呼叫指令（dwCmdType），按先后
     */
    public static List<Integer> getCallCommands(String serial) {
        synchronized (LOCK) {
            return new ArrayList<>(requireUnit(serial).callCommands);
        }
    }

    /**
     * @return 成功开门（byCommand 1）的门口机号，按先后
     */
    public static List<Integer> getOpenedGateways(String serial) {
        synchronized (LOCK) {
            return new ArrayList<>(requireUnit(serial).openedGateways);
        }
    }

    /**
     * @return 最近一次成功开门的 byControlType，没有时为 0
     */
    public static int getLastUnlockControlType(String serial) {
        synchronized (LOCK) {
            return requireUnit(serial).lastUnlockControlType;
        }
    }

    public static String getSceneMode(String serial) {
        synchronized (LOCK) {
            return requireUnit(serial).sceneMode;
        }
    }

    /**
     * 在室内机面板上切换情景模式
     */
    public static void setSceneMode(String serial, String mode) {
        if (!SCENE_MODES.contains(mode)) {
            throw new IllegalArgumentException("scene mode " + mode);
        }
        synchronized (LOCK) {
            requireUnit(serial).sceneMode = mode;
        }
    }

    public static boolean isArmed(String serial) {
        synchronized (LOCK) {
            return requireUnit(serial).armed;
        }
    }

    /**
     * 在室内机面板上布防/撤防
     */
    public static void setArmed(String serial, boolean armed) {
        synchronized (LOCK) {
            requireUnit(serial).armed = armed;
        }
    }

    /**
     * @return 该情景模式下的防区启用串，每个防区一个 '0'/'1'
     */
    public static String getZoneEnable(String serial, String mode) {
        synchronized (LOCK) {
            Unit unit = requireUnit(serial);
            return zoneEnable(unit, mode);
        }
    }

    public static int getElevatorCalls(String serial) {
        synchronized (LOCK) {
            return requireUnit(serial).elevatorCalls;
        }
    }

    // ---------------------------------------------------------------- SDK 接口

    private boolean fail(int error) {
        mLastError = error;
        return false;
    }

    private boolean ok() {
        mLastError = NET_DVR_NOERROR;
        return true;
    }

    public int NET_DVR_GetLastError() {
        return mLastError;
    }

    public boolean NET_DVR_Init() {
        mInited = true;
        return ok();
    }

    /**
     * Checks only initialisation and null paths and reads nothing from them, unlike the device
     * SDK, which loads its ability files from that location.
     */
    public boolean NET_DVR_SetSimAbilityPath(String apkPath, String sdRoot) {
        if (!mInited) {
            return fail(NET_DVR_NOINIT);
        }
        if (apkPath == null || sdRoot == null) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        return ok();
    }

    public boolean NET_DVR_GetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) {
        if (!mInited) {
            return fail(NET_DVR_NOINIT);
        }
        if (cfg == null) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        cfg.byEnableAbilityParse = mEnableAbilityParse;
        return ok();
    }

    public boolean NET_DVR_SetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) {
        if (!mInited) {
            return fail(NET_DVR_NOINIT);
        }
        if (cfg == null) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        mEnableAbilityParse = cfg.byEnableAbilityParse;
        return ok();
    }

    /**
     * The time is kept in mConnectTime, but no call here ever waits on a connection, unlike the
     * device SDK, where it bounds each device connection attempt.
     */
    public boolean NET_DVR_SetConnectTime(int waitTime) {
        if (!mInited) {
            return fail(NET_DVR_NOINIT);
        }
        if (waitTime <= 0) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        mConnectTime = waitTime;
        return ok();
    }

    /**
     * 记下日志级别与目录（替身不写日志）
     */
    public boolean NET_DVR_SetLogToFile(int logLevel, String logDir, boolean autoDel) {
        if (!mInited) {
            return fail(NET_DVR_NOINIT);
        }
        mLogLevel = logLevel;
        mLogDir = logDir;
        return ok();
    }

    public boolean NET_DVR_DeleteOpenEzvizUser(int userId) {
        if (!mInited) {
            return fail(NET_DVR_NOINIT);
        }
        StandInNative lib = StandInNative.Holder.get();
        if (lib == null || lib.NET_DVR_DeleteOpenEzvizUser(userId) == 0) {
            return fail(NET_DVR_USERNOTEXIST);
        }
        return ok();
    }

    /**
     * 用户号对应的在线室内机；失败时设好错误码并返回 null。调用方持有 LOCK
     */
    private Unit unitOf(int userId) {
        if (!mInited) {
            fail(NET_DVR_NOINIT);
            return null;
        }
        StandInNative lib = StandInNative.Holder.get();
        if (lib == null || userId < 0) {
            fail(NET_DVR_USERNOTEXIST);
            return null;
        }
        byte[] buf = new byte[64];
        int len = lib.NET_DVR_StandInSerialOfUser(userId, buf, buf.length);
        if (len < 0) {
            fail(NET_DVR_USERNOTEXIST);
            return null;
        }
        String serial;
        try {
            serial = new String(buf, 0, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Unit unit = findUnit(serial);
        if (unit == null || !unit.online) {
            fail(NET_DVR_NETWORK_FAIL_CONNECT);
            return null;
        }
        return unit;
    }

    /**
     * channel is ignored in this stub; the device SDK passes it on to choose the channel the
     * configuration belongs to.
     */
    public boolean NET_DVR_GetDVRConfig(int userId, int command, int channel, NET_DVR_CONFIG config) {
        synchronized (LOCK) {
            Unit unit = unitOf(userId);
            if (unit == null) {
                return false;
            }
            if (command == NET_DVR_GET_CALLER_INFO) {
                if (!(config instanceof NET_DVR_CALLER_INFO)) {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
                NET_DVR_CALLER_INFO info = (NET_DVR_CALLER_INFO) config;
                Station caller = unit.caller;
                if (caller == null) {
                    caller = new Station();
                }
                info.byDevType = (byte) caller.type;
                info.byZoneNo = (byte) caller.zoneNo;
                info.wBuildingNo = (short) caller.buildingNo;
                info.byUnitNo = (byte) caller.unitNo;
                info.wFloorNo = (short) caller.floorNo;
                info.byDevNo = (byte) caller.no;
                return ok();
            } else if (command == NET_DVR_GET_SERVER_DEVICE_INFO) {
                if (!(config instanceof NET_DVR_SERVER_DEVICE_INFO)) {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
                NET_DVR_SERVER_DEVICE_INFO info = (NET_DVR_SERVER_DEVICE_INFO) config;
                int count = Math.min(unit.doorStations.size(), info.struDeviceCfg.length);
                info.dwDeviceNum = count;
                for (int i = 0; i < info.struDeviceCfg.length; i++) {
                    NET_DVR_SERVER_DEVICE_CFG cfg = info.struDeviceCfg[i];
                    if (cfg == null) {
                        cfg = new NET_DVR_SERVER_DEVICE_CFG();
                        info.struDeviceCfg[i] = cfg;
                    }
                    Arrays.fill(cfg.byDeviceName, (byte) 0);
                    cfg.byDeviceID = 0;
                    cfg.byDeviceType = 0;
                    if (i < count) {
                        Station station = unit.doorStations.get(i);
                        byte[] name = utf8(station.name == null ? "" : station.name);
                        System.arraycopy(name, 0, cfg.byDeviceName, 0, Math.min(name.length, cfg.byDeviceName.length));
                        cfg.byDeviceID = (byte) station.no;
                        cfg.byDeviceType = (byte) station.type;
                    }
                }
                return ok();
            }
            return fail(NET_DVR_NOSUPPORT);
        }
    }

    /**
     * cond is ignored in this stub, while the device SDK sends the condition structure to the
     * device with the request.
     */
    public boolean NET_DVR_GetDeviceStatus(int userId, int command, NET_DVR_CONFIG cond, NET_DVR_CONFIG status) {
        synchronized (LOCK) {
            Unit unit = unitOf(userId);
            if (unit == null) {
                return false;
            }
            if (command != NET_DVR_GET_CALL_STATUS) {
                return fail(NET_DVR_NOSUPPORT);
            }
            if (!(status instanceof NET_DVR_CALL_STATUS)) {
                return fail(NET_DVR_PARAMETER_ERROR);
            }
            ((NET_DVR_CALL_STATUS) status).byCallStatus = (byte) unit.callStatus;
            return ok();
        }
    }

    /**
     * 16036：2 接听（响铃→通话），3/5 结束（响铃或通话→空闲）；呼叫号*10+类型 时呼叫号须是当前呼叫
     */
    public boolean NET_DVR_SetDVRConfig(int userId, int command, int channel, NET_DVR_CONFIG config) {
        // channel is ignored here, as in NET_DVR_GetDVRConfig, unlike the device SDK.
        synchronized (LOCK) {
            Unit unit = unitOf(userId);
            if (unit == null) {
                return false;
            }
            if (command != NET_DVR_SET_VIDEO_CALL_PARAM) {
                return fail(NET_DVR_NOSUPPORT);
            }
            if (!(config instanceof NET_DVR_VIDEO_CALL_PARAM)) {
                return fail(NET_DVR_PARAMETER_ERROR);
            }
            int cmdType = ((NET_DVR_VIDEO_CALL_PARAM) config).dwCmdType;
            unit.callCommands.add(cmdType);
            int type = cmdType;
            if (cmdType >= 10) {
                type = cmdType % 10;
                if (cmdType / 10 != unit.callId || unit.callStatus == CALL_STATUS_IDLE) {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
            }
            if (type == 2) {
                if (unit.callStatus != CALL_STATUS_RINGING) {
                    return fail(NET_DVR_DVROPRATEFAILED);
                }
                unit.callStatus = CALL_STATUS_IN_CALL;
                return ok();
            } else if (type == 3 || type == 5) {
                if (unit.callStatus == CALL_STATUS_IDLE) {
                    return fail(NET_DVR_DVROPRATEFAILED);
                }
                unit.callStatus = CALL_STATUS_IDLE;
                return ok();
            }
            return fail(NET_DVR_PARAMETER_ERROR);
        }
    }

    /**
     * 16009：开/关门禁。门禁序号即门口机号；接听后开门（byControlType 2）从 1 数起，即门口机号 + 1
     */
    public boolean NET_DVR_RemoteControl(int userId, int command, NET_DVR_CONFIG config) {
        synchronized (LOCK) {
            Unit unit = unitOf(userId);
            if (unit == null) {
                return false;
            }
            if (command != NET_DVR_REMOTECONTROL_GATEWAY) {
                return fail(NET_DVR_NOSUPPORT);
            }
            if (!(config instanceof NET_DVR_CONTROL_GATEWAY)) {
                return fail(NET_DVR_PARAMETER_ERROR);
            }
            NET_DVR_CONTROL_GATEWAY gateway = (NET_DVR_CONTROL_GATEWAY) config;
            if (gateway.byCommand < 0 || gateway.byCommand > 3) {
                return fail(NET_DVR_PARAMETER_ERROR);
            }
            int no = gateway.byControlType == 2 ? gateway.dwGatewayIndex - 1 : gateway.dwGatewayIndex;
            if (findStation(unit, no) == null) {
                return fail(NET_DVR_PARAMETER_ERROR);
            }
            if (gateway.byCommand == 1) {
                unit.openedGateways.add(no);
                unit.lastUnlockControlType = gateway.byControlType;
            }
            return ok();
        }
    }

    /**
     * 2227：列出全部防区（最多 64 个）；条件里各项都是 -1 时为参数错误。
     * byAlarmType = 已布防且该防区在当前情景模式下启用
     */
    public boolean NET_DVR_GetSTDConfig(int userId, int command, NET_DVR_CONFIG cond, NET_DVR_CONFIG in,
                                        NET_DVR_CONFIG out) {
        synchronized (LOCK) {
            Unit unit = unitOf(userId);
            if (unit == null) {
                return false;
            }
            if (command != NET_DVR_GET_ALARMIN_PARAM_LIST) {
                return fail(NET_DVR_NOSUPPORT);
            }
            if (!(cond instanceof NET_DVR_MULTI_ALARMIN_COND) || !(out instanceof NET_DVR_ALARMIN_PARAM_LIST)) {
                return fail(NET_DVR_PARAMETER_ERROR);
            }
            boolean any = false;
            for (int zoneNo : ((NET_DVR_MULTI_ALARMIN_COND) cond).iZoneNo) {
                if (zoneNo != -1) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return fail(NET_DVR_PARAMETER_ERROR);
            }
            NET_DVR_SINGLE_ALARMIN_PARAM[] params = ((NET_DVR_ALARMIN_PARAM_LIST) out).struSingleAlarmInParam;
            String enable = zoneEnable(unit, unit.sceneMode);
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null) {
                    params[i] = new NET_DVR_SINGLE_ALARMIN_PARAM();
                }
                NET_DVR_SINGLE_ALARMIN_PARAM param = params[i];
                if (i < unit.zones.size()) {
                    Zone zone = unit.zones.get(i);
                    param.wZoneNo = (short) zone.zoneNo;
                    param.wDetectorType = (short) zone.detectorType;
                    param.byAlarmType = (byte) (unit.armed && enable.charAt(i) == '1' ? 1 : 0);
                    param.byType = (byte) zone.alarmType;
                    param.wInDelay = (short) zone.inDelay;
                    param.wOutDelay = (short) zone.outDelay;
                } else {
                    param.wZoneNo = 0;
                    param.wDetectorType = 0;
                    param.byAlarmType = 0;
                    param.byType = 0;
                    param.wInDelay = 0;
                    param.wOutDelay = 0;
                }
            }
            return ok();
        }
    }

    /**
     * 透传 ISAPI：按请求行分派，GET 的应答 XML 写入 lpOutBuffer
     */
    public boolean NET_DVR_STDXMLConfig(int userId, NET_DVR_XML_CONFIG_INPUT input, NET_DVR_XML_CONFIG_OUTPUT output) {
        // Only the method and path pairs tested below are answered, any other gives
        // NET_DVR_NOSUPPORT, and bodies are checked with regular expressions; the device SDK
        // instead passes each request to the device's ISAPI service and returns its reply.
        synchronized (LOCK) {
            Unit unit = unitOf(userId);
            if (unit == null) {
                return false;
            }
            if (input == null || output == null || input.lpRequestUrl == null
                    || input.dwRequestUrlLen <= 0 || input.dwRequestUrlLen > input.lpRequestUrl.length) {
                return fail(NET_DVR_PARAMETER_ERROR);
            }
            String requestLine = new String(input.lpRequestUrl, 0, input.dwRequestUrlLen, utf8Charset()).trim();
            String body = "";
            if (input.dwInBufferSize > 0) {
                if (input.lpInBuffer == null || input.dwInBufferSize > input.lpInBuffer.length) {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
                body = new String(input.lpInBuffer, 0, input.dwInBufferSize, utf8Charset());
            }
            int space = requestLine.indexOf(' ');
            if (space <= 0) {
                return fail(NET_DVR_PARAMETER_ERROR);
            }
            String method = requestLine.substring(0, space);
            String url = requestLine.substring(space + 1).trim();
            String path = url;
            Map<String, String> query = new HashMap<>();
            int mark = url.indexOf('?');
            if (mark >= 0) {
                path = url.substring(0, mark);
                for (String pair : url.substring(mark + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
            output.dwReturnedXMLSize = 0;
            String reply = null;

            if ("PUT".equals(method) && "/ISAPI/VideoIntercom/callElevator".equals(path)) {
                if (!hasRoot(body, "CallElevatorCfg")) {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
                unit.elevatorCalls++;
            } else if ("GET".equals(method) && ("/ISAPI/VideoIntercom/scene/nowMode/capabilities".equals(path)
                    || "/ISAPI/VideoIntercom/scene/nowMode".equals(path))) {
                reply = "<SceneNowMode version=\"2.0\" " + ISAPI_NS + ">\r\n"
                        + "<nowMode opt=\"atHome,goOut,goToBed,custom\">" + unit.sceneMode + "</nowMode>\r\n"
                        + "</SceneNowMode>\r\n";
            } else if ("PUT".equals(method) && "/ISAPI/VideoIntercom/scene/nowMode".equals(path)) {
                String mode = elementText(body, "nowMode");
                if (!hasRoot(body, "SceneNowMode") || !SCENE_MODES.contains(mode)) {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
                unit.sceneMode = mode;
            } else if ("GET".equals(method) && "/ISAPI/SecurityCP/AlarmControlByPhone".equals(path)) {
                reply = "<AlarmControlByPhoneCfg version=\"2.0\" " + ISAPI_NS + ">\r\n"
                        + "<commandType>" + (unit.armed ? "setupAlarm" : "closeAlarm") + "</commandType>\r\n"
                        + "</AlarmControlByPhoneCfg>\r\n";
            } else if ("PUT".equals(method) && "/ISAPI/SecurityCP/AlarmControlByPhone".equals(path)) {
                String command = elementText(body, "commandType");
                if (!hasRoot(body, "AlarmControlByPhoneCfg")) {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
                if ("setupAlarm".equals(command)) {
                    unit.armed = true;
                } else if ("closeAlarm".equals(command)) {
                    unit.armed = false;
                } else {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
            } else if ("PUT".equals(method) && "/ISAPI/VideoIntercom/AppKeyConfiguration".equals(path)) {
                String key = elementText(body, "appKeyCode");
                if (!hasRoot(body, "AppKeyConfiguration") || key == null) {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
                unit.appKey = key;
            } else if ("GET".equals(method) && "/ISAPI/SecurityCP/BasicParam/sceneZoneCfg".equals(path)) {
                String mode = query.get("sceneMode");
                if (!SCENE_MODES.contains(mode)) {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
                reply = "<SceneZoneCfg version=\"2.0\" " + ISAPI_NS + ">\r\n"
                        + "<sceneMode>" + mode + "</sceneMode>\r\n"
                        + "<zoneEnable>" + zoneEnable(unit, mode) + "</zoneEnable>\r\n"
                        + "</SceneZoneCfg>\r\n";
            } else if ("PUT".equals(method) && "/ISAPI/SecurityCP/BasicParam/sceneZoneCfg".equals(path)) {
                String mode = query.get("sceneMode");
                String enable = elementText(body, "zoneEnable");
                if (!SCENE_MODES.contains(mode) || !hasRoot(body, "SceneZoneCfg") || enable == null
                        || !enable.matches("[01]*") || enable.length() > unit.zones.size()) {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
                unit.sceneZoneEnable.put(mode, enable);
            } else if ("PUT".equals(method) && "/ISAPI/VideoIntercom/QRCodeCfg".equals(path)) {
                String cardNo = elementText(body, "cardNo");
                String maxSwipe = elementText(body, "maxSwipeTime");
                String duration = elementText(body, "effectiveUnlockingDuration");
                if (!hasRoot(body, "QRCodeCfg") || cardNo == null || cardNo.isEmpty()
                        || maxSwipe == null || !maxSwipe.matches("\\d{1,9}")
                        || duration == null || !duration.matches("\\d{1,9}")) {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
                unit.qrCardNo = cardNo;
                unit.qrMaxSwipeTime = Integer.parseInt(maxSwipe);
                unit.qrDuration = Integer.parseInt(duration);
            } else if ("PUT".equals(method) && "/ISAPI/VideoIntercom/passwordAuthentication".equals(path)) {
                String password = elementText(body, "password");
                if (!hasRoot(body, "PasswordAuthenticationCfg") || password == null) {
                    return fail(NET_DVR_PARAMETER_ERROR);
                }
                if (unit.password == null || !unit.password.equals(password)) {
                    return fail(NET_DVR_PASSWORD_ERROR);
                }
            } else {
                return fail(NET_DVR_NOSUPPORT);
            }

            if (reply != null) {
                byte[] xml = utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + reply);
                int capacity = output.dwOutBufferSize > 0 ? output.dwOutBufferSize
                        : (output.lpOutBuffer == null ? 0 : output.lpOutBuffer.length);
                if (output.lpOutBuffer == null || output.lpOutBuffer.length < capacity) {
                    output.lpOutBuffer = new byte[capacity];
                }
                if (xml.length > capacity) {
                    return fail(NET_DVR_NOENOUGH_BUF);
                }
                Arrays.fill(output.lpOutBuffer, (byte) 0);
                System.arraycopy(xml, 0, output.lpOutBuffer, 0, xml.length);
                output.dwReturnedXMLSize = xml.length;
            }
            return ok();
        }
    }

    // ---------------------------------------------------------------- 工具

    /**
     * 该模式下的防区启用串，长度等于防区数，不足补 '0'
     */
    private static String zoneEnable(Unit unit, String mode) {
        String stored = unit.sceneZoneEnable.get(mode);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < unit.zones.size(); i++) {
            builder.append(stored != null && i < stored.length() && stored.charAt(i) == '1' ? '1' : '0');
        }
        return builder.toString();
    }

    private static boolean hasRoot(String xml, String root) {
        return Pattern.compile("^\\s*(<\\?xml[^>]*\\?>\\s*)?<" + root + "[\\s>/]").matcher(xml).find();
    }

    /**
     * 元素的文本（反转义后），没有该元素时为 null
     */
    private static String elementText(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + "(\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(2).trim()
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static java.nio.charset.Charset utf8Charset() {
        return java.nio.charset.Charset.forName("UTF-8");
    }

    private static byte[] utf8(String text) {
        return text.getBytes(utf8Charset());
    }
}
