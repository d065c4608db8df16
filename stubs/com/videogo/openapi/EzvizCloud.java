/*
 * Stand-in for the EZVIZ cloud behind the cloud SDK (accounts, devices, messages); not the
 * vendor's code. Part of the in-process cloud SDK stand-in.
 */
package com.videogo.openapi;

import android.content.Context;

import com.videogo.exception.BaseException;
import com.videogo.exception.ErrorCode;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZLeaveMessage;
import com.videogo.util.ConnectionDetector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 云端的状态：帐号（accessToken）与其设备、设备（序列号、验证码、在线）、各设备的告警消息和语音留言。
 * 状态从 {@link #DATA_FILE} 读入；测试通过这里的 public static 方法扮演外部世界。
 */
public final class EzvizCloud {

    /** 数据文件，相对工作目录（Maven 在工程根目录运行） */
    public static final String DATA_FILE = "stubs/com/videogo/ezviz-data.json";

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final Object LOCK = new Object();

    /**
     * Loaded lazily on first use and held only in this process. Added or deleted devices, read
     * flags and other changes are never written back to the data file, unlike the real cloud,
     * which keeps them on its servers across app runs.
     */
    private static Data mData;

    private static int mIdSeq = 0;

    private static final List<EZPlayer> mPlayers = new ArrayList<>();

    private EzvizCloud() {
    }

    // ---------------------------------------------------------------- 状态（数据文件的结构）

    static class Data {
        List<Account> accounts = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
        List<Alarm> alarms = new ArrayList<>();
        List<Leave> leaveMessages = new ArrayList<>();
    }

    static class Account {
        String accessToken;
        /** 为空时不检查 appKey */
        String appKey;
        List<String> devices = new ArrayList<>();
    }

    static class Device {
        String serial;
        String verifyCode;
        String name;
        String type;
        String version;
        boolean online = true;
    }

    static class Alarm {
        String alarmId;
        String deviceSerial;
        int alarmType;
        String alarmName;
        /** yyyy-MM-dd HH:mm:ss；为空时用 ageMinutes */
        String time;
        /** 距加载时刻的分钟数 */
        Integer ageMinutes;
        int isRead;
        transient long timeMs;
    }

    static class Leave {
        String msgId;
        String deviceSerial;
        /** 秒 */
        int duration;
        String time;
        Integer ageMinutes;
        int msgStatus;
        transient long timeMs;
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
        if (data.accounts == null) {
            data.accounts = new ArrayList<>();
        }
        if (data.devices == null) {
            data.devices = new ArrayList<>();
        }
        if (data.alarms == null) {
            data.alarms = new ArrayList<>();
        }
        if (data.leaveMessages == null) {
            data.leaveMessages = new ArrayList<>();
        }
        long now = System.currentTimeMillis();
        for (Account account : data.accounts) {
            if (account.devices == null) {
                account.devices = new ArrayList<>();
            }
        }
        for (Alarm alarm : data.alarms) {
            alarm.timeMs = resolveTime(alarm.time, alarm.ageMinutes, now);
        }
        for (Leave leave : data.leaveMessages) {
            leave.timeMs = resolveTime(leave.time, leave.ageMinutes, now);
        }
        return data;
    }

    private static long resolveTime(String time, Integer ageMinutes, long now) {
        if (time != null && !time.isEmpty()) {
            try {
                return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(time).getTime();
            } catch (ParseException e) {
                throw new IllegalStateException("bad time in " + DATA_FILE + ": " + time, e);
            }
        }
        if (ageMinutes != null) {
            return now - ageMinutes * 60000L;
        }
        return now;
    }

    private static String newId(String prefix) {
        mIdSeq++;
        return prefix + System.currentTimeMillis() + "-" + mIdSeq;
    }

    // ---------------------------------------------------------------- 测试用：外部世界

    /**
     * 丢掉所有变化，重新读数据文件
     */
    public static void reset() {
        synchronized (LOCK) {
            mData = load();
            mPlayers.clear();
        }
    }

    /**
     * 开一个帐号（或给已有帐号加设备），相当于平台服务器为用户申请了 accessToken
     */
    public static void addAccount(String accessToken, String appKey, String... deviceSerials) {
        synchronized (LOCK) {
            Account account = findAccount(accessToken);
            if (account == null) {
                account = new Account();
                account.accessToken = accessToken;
                account.appKey = appKey;
                data().accounts.add(account);
            }
            for (String serial : deviceSerials) {
                if (!account.devices.contains(serial)) {
                    account.devices.add(serial);
                }
            }
        }
    }

    /**
     * 一台设备在云端注册（出厂上线），尚未属于任何帐号
     */
    public static void registerDevice(String serial, String verifyCode, String name, boolean online) {
        synchronized (LOCK) {
            Device device = findDevice(serial);
            if (device == null) {
                device = new Device();
                device.serial = serial;
                data().devices.add(device);
            }
            device.verifyCode = verifyCode;
            device.name = name;
            device.online = online;
        }
    }

    public static void setDeviceOnline(String serial, boolean online) {
        synchronized (LOCK) {
            Device device = findDevice(serial);
            if (device == null) {
                throw new IllegalArgumentException("unknown device " + serial);
            }
            device.online = online;
        }
    }

    /**
     * 设备上报一条告警（未读，时间为现在）
     * @return 告警编号
     */
    public static String raiseAlarm(String serial, int alarmType, String alarmName) {
        synchronized (LOCK) {
            if (findDevice(serial) == null) {
                throw new IllegalArgumentException("unknown device " + serial);
            }
            Alarm alarm = new Alarm();
            alarm.alarmId = newId("alarm-");
            alarm.deviceSerial = serial;
            alarm.alarmType = alarmType;
            alarm.alarmName = alarmName;
            alarm.timeMs = System.currentTimeMillis();
            data().alarms.add(alarm);
            return alarm.alarmId;
        }
    }

    /**
     * @return 告警是否已读；编号未知时抛 IllegalArgumentException
     */
    public static boolean isAlarmRead(String alarmId) {
        synchronized (LOCK) {
            Alarm alarm = findAlarm(alarmId);
            if (alarm == null) {
                throw new IllegalArgumentException("unknown alarm " + alarmId);
            }
            return alarm.isRead != 0;
        }
    }

    public static boolean isLeaveMessageRead(String msgId) {
        synchronized (LOCK) {
            Leave leave = findLeave(msgId);
            if (leave == null) {
                throw new IllegalArgumentException("unknown voice message " + msgId);
            }
            return leave.msgStatus != 0;
        }
    }

    /**
     * @return 帐号下的设备序列号（副本）；帐号未知时为空表
     */
    public static List<String> getAccountDevices(String accessToken) {
        synchronized (LOCK) {
            Account account = findAccount(accessToken);
            return account == null ? new ArrayList<String>() : new ArrayList<>(account.devices);
        }
    }

    /**
     * @return 该设备是否有正在预览的播放器
     */
    public static boolean isLiveViewPlaying(String serial) {
        synchronized (LOCK) {
            for (EZPlayer player : mPlayers) {
                if (player.getDeviceSerial().equals(serial) && player.isPlaying()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @return 该设备是否有正在预览且开着声音的播放器
     */
    public static boolean isSoundOn(String serial) {
        synchronized (LOCK) {
            for (EZPlayer player : mPlayers) {
                if (player.getDeviceSerial().equals(serial) && player.isPlaying() && player.isSoundOn()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @return 该设备是否有正在对讲的播放器
     */
    public static boolean isVoiceTalking(String serial) {
        synchronized (LOCK) {
            for (EZPlayer player : mPlayers) {
                if (player.getDeviceSerial().equals(serial) && player.isTalking()) {
                    return true;
                }
            }
            return false;
        }
    }

    // ---------------------------------------------------------------- SDK 内部使用

    static void addPlayer(EZPlayer player) {
        synchronized (LOCK) {
            mPlayers.add(player);
        }
    }

    static void removePlayer(EZPlayer player) {
        synchronized (LOCK) {
            mPlayers.remove(player);
        }
    }

    private static Account findAccount(String accessToken) {
        if (accessToken == null) {
            return null;
        }
        for (Account account : data().accounts) {
            if (accessToken.equals(account.accessToken)) {
                return account;
            }
        }
        return null;
    }

    private static Device findDevice(String serial) {
        if (serial == null) {
            return null;
        }
        for (Device device : data().devices) {
            if (serial.equals(device.serial)) {
                return device;
            }
        }
        return null;
    }

    private static Alarm findAlarm(String alarmId) {
        for (Alarm alarm : data().alarms) {
            if (alarm.alarmId != null && alarm.alarmId.equals(alarmId)) {
                return alarm;
            }
        }
        return null;
    }

    private static Leave findLeave(String msgId) {
        for (Leave leave : data().leaveMessages) {
            if (leave.msgId != null && leave.msgId.equals(msgId)) {
                return leave;
            }
        }
        return null;
    }

    /**
     * 每次云端调用前的检查：网络、accessToken（及其 appKey）
     */
    private static Account checkAccount(Context context, String appKey, String accessToken) throws BaseException {
        if (!ConnectionDetector.isNetworkAvailable(context)) {
            throw new BaseException("网络异常", ErrorCode.ERROR_WEB_NET_EXCEPTION);
        }
        Account account = findAccount(accessToken);
        if (accessToken == null || accessToken.isEmpty() || account == null
                || (account.appKey != null && !account.appKey.isEmpty() && !account.appKey.equals(appKey))) {
            throw new BaseException("accessToken异常或失效", ErrorCode.ERROR_WEB_ACCESS_TOKEN_INVAILD);
        }
        return account;
    }

    /**
     * 帐号下的设备；不在帐号下时抛“设备不存在”
     */
    private static Device checkOwnedDevice(Context context, String appKey, String accessToken, String serial)
            throws BaseException {
        Account account = checkAccount(context, appKey, accessToken);
        Device device = findDevice(serial);
        if (device == null || !account.devices.contains(serial)) {
            throw new BaseException("设备不存在", ErrorCode.ERROR_WEB_DEVICE_NOT_EXIT);
        }
        return device;
    }

    /**
     * 取流（预览、对讲、留言下载）前的检查：另要求设备在线
     */
    static void checkStream(Context context, String appKey, String accessToken, String serial) throws BaseException {
        synchronized (LOCK) {
            Device device = checkOwnedDevice(context, appKey, accessToken, serial);
            if (!device.online) {
                throw new BaseException("设备不在线", ErrorCode.ERROR_WEB_DIVICE_NOT_ONLINE);
            }
        }
    }

    static EZDeviceInfo getDeviceInfo(Context context, String appKey, String accessToken, String serial)
            throws BaseException {
        synchronized (LOCK) {
            Device device = checkOwnedDevice(context, appKey, accessToken, serial);
            EZDeviceInfo info = new EZDeviceInfo();
            info.setDeviceSerial(device.serial);
            info.setDeviceName(device.name);
            info.setDeviceType(device.type);
            info.setDeviceVersion(device.version);
            info.setStatus(device.online ? 1 : 2);
            return info;
        }
    }

    static boolean addDevice(Context context, String appKey, String accessToken, String serial, String verifyCode)
            throws BaseException {
        synchronized (LOCK) {
            Account account = checkAccount(context, appKey, accessToken);
            Device device = findDevice(serial);
            if (device == null) {
                throw new BaseException("设备不存在", ErrorCode.ERROR_WEB_DEVICE_NOT_EXIT);
            }
            if (account.devices.contains(serial)) {
                throw new BaseException("设备已添加到本帐号", ErrorCode.ERROR_WEB_DEVICE_ONLINE_ADD_OWN_AGAIN);
            }
            for (Account other : data().accounts) {
                if (other.devices.contains(serial)) {
                    throw new BaseException("设备已被其他帐号添加", ErrorCode.ERROR_WEB_DEVICE_ONLINE_ADD_OTHER_ACCOUNT);
                }
            }
            if (!device.online) {
                throw new BaseException("设备不在线", ErrorCode.ERROR_WEB_DIVICE_NOT_ONLINE);
            }
            if (device.verifyCode == null || !device.verifyCode.equals(verifyCode)) {
                throw new BaseException("验证码错误", ErrorCode.ERROR_WEB_VERIFY_CODE_ERROR);
            }
            account.devices.add(serial);
            return true;
        }
    }

    static boolean deleteDevice(Context context, String appKey, String accessToken, String serial)
            throws BaseException {
        synchronized (LOCK) {
            checkOwnedDevice(context, appKey, accessToken, serial);
            findAccount(accessToken).devices.remove(serial);
            return true;
        }
    }

    private static boolean inRange(long timeMs, Calendar start, Calendar end) {
        return (start == null || timeMs >= start.getTimeInMillis()) && (end == null || timeMs <= end.getTimeInMillis());
    }

    private static <T> List<T> page(List<T> all, int pageStart, int pageSize) throws BaseException {
        if (pageStart < 0 || pageSize <= 0) {
            throw new BaseException("参数错误", ErrorCode.ERROR_WEB_PARAM_ERROR);
        }
        int from = pageStart * pageSize;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static List<EZAlarmInfo> getAlarmList(Context context, String appKey, String accessToken, String serial,
                                          int pageStart, int pageSize, Calendar start, Calendar end)
            throws BaseException {
        synchronized (LOCK) {
            checkOwnedDevice(context, appKey, accessToken, serial);
            List<Alarm> found = new ArrayList<>();
            for (Alarm alarm : data().alarms) {
                if (serial.equals(alarm.deviceSerial) && inRange(alarm.timeMs, start, end)) {
                    found.add(alarm);
                }
            }
            Collections.sort(found, new Comparator<Alarm>() {
                @Override
                public int compare(Alarm a, Alarm b) {
                    return Long.compare(b.timeMs, a.timeMs);
                }
            });
            SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.CHINA);
            List<EZAlarmInfo> result = new ArrayList<>();
            for (Alarm alarm : page(found, pageStart, pageSize)) {
                EZAlarmInfo info = new EZAlarmInfo();
                info.setAlarmId(alarm.alarmId);
                info.setDeviceSerial(alarm.deviceSerial);
                info.setAlarmType(alarm.alarmType);
                info.setAlarmName(alarm.alarmName);
                info.setAlarmStartTime(format.format(new java.util.Date(alarm.timeMs)));
                info.setIsRead(alarm.isRead);
                result.add(info);
            }
            return result;
        }
    }

    static List<EZLeaveMessage> getLeaveMessageList(Context context, String appKey, String accessToken, String serial,
                                                    int pageStart, int pageSize, Calendar start, Calendar end)
            throws BaseException {
        synchronized (LOCK) {
            checkOwnedDevice(context, appKey, accessToken, serial);
            List<Leave> found = new ArrayList<>();
            for (Leave leave : data().leaveMessages) {
                if (serial.equals(leave.deviceSerial) && inRange(leave.timeMs, start, end)) {
                    found.add(leave);
                }
            }
            Collections.sort(found, new Comparator<Leave>() {
                @Override
                public int compare(Leave a, Leave b) {
                    return Long.compare(b.timeMs, a.timeMs);
                }
            });
            List<EZLeaveMessage> result = new ArrayList<>();
            for (Leave leave : page(found, pageStart, pageSize)) {
                result.add(toLeaveMessage(leave));
            }
            return result;
        }
    }

    private static EZLeaveMessage toLeaveMessage(Leave leave) {
        EZLeaveMessage message = new EZLeaveMessage();
        message.setMsgId(leave.msgId);
        message.setDeviceSerial(leave.deviceSerial);
        message.setDuration(leave.duration);
        Calendar createTime = Calendar.getInstance();
        createTime.setTimeInMillis(leave.timeMs);
        message.setCreateTime(createTime);
        message.setMsgStatus(leave.msgStatus);
        return message;
    }

    static boolean setAlarmStatus(Context context, String appKey, String accessToken, List<String> alarmIds, int isRead)
            throws BaseException {
        synchronized (LOCK) {
            Account account = checkAccount(context, appKey, accessToken);
            List<Alarm> alarms = new ArrayList<>();
            for (String alarmId : alarmIds) {
                Alarm alarm = findAlarm(alarmId);
                if (alarm == null || !account.devices.contains(alarm.deviceSerial)) {
                    throw new BaseException("消息不存在", ErrorCode.ERROR_WEB_NO_DATA);
                }
                alarms.add(alarm);
            }
            for (Alarm alarm : alarms) {
                alarm.isRead = isRead;
            }
            return true;
        }
    }

    static boolean setLeaveMessageStatus(Context context, String appKey, String accessToken, List<String> msgIds,
                                         int msgStatus) throws BaseException {
        synchronized (LOCK) {
            Account account = checkAccount(context, appKey, accessToken);
            List<Leave> leaves = new ArrayList<>();
            for (String msgId : msgIds) {
                Leave leave = findLeave(msgId);
                if (leave == null || !account.devices.contains(leave.deviceSerial)) {
                    throw new BaseException("消息不存在", ErrorCode.ERROR_WEB_NO_DATA);
                }
                leaves.add(leave);
            }
            for (Leave leave : leaves) {
                leave.msgStatus = msgStatus;
            }
            return true;
        }
    }

    /**
     * @param serials 一个序列号，或用逗号分隔的多个
     */
    static int getUnreadCount(Context context, String appKey, String accessToken, String serials, boolean alarm)
            throws BaseException {
        synchronized (LOCK) {
            if (serials == null || serials.trim().isEmpty()) {
                throw new BaseException("参数错误", ErrorCode.ERROR_WEB_PARAM_ERROR);
            }
            int count = 0;
            for (String raw : serials.split(",")) {
                String serial = raw.trim();
                checkOwnedDevice(context, appKey, accessToken, serial);
                if (alarm) {
                    for (Alarm item : data().alarms) {
                        if (serial.equals(item.deviceSerial) && item.isRead == 0) {
                            count++;
                        }
                    }
                } else {
                    for (Leave item : data().leaveMessages) {
                        if (serial.equals(item.deviceSerial) && item.msgStatus == 0) {
                            count++;
                        }
                    }
                }
            }
            return count;
        }
    }

    /**
     * 留言的音频：按时长生成的 8kHz 8 位单声道静音 WAV
     */
    static byte[] getLeaveMessageAudio(Context context, String appKey, String accessToken, String msgId)
            throws BaseException {
        Leave leave;
        synchronized (LOCK) {
            leave = findLeave(msgId);
            if (leave == null) {
                throw new BaseException("消息不存在", ErrorCode.ERROR_WEB_NO_DATA);
            }
        }
        checkStream(context, appKey, accessToken, leave.deviceSerial);
        int sampleRate = 8000;
        int dataLen = Math.max(0, leave.duration) * sampleRate;
        byte[] wav = new byte[44 + dataLen];
        writeAscii(wav, 0, "RIFF");
        writeIntLE(wav, 4, 36 + dataLen);
        writeAscii(wav, 8, "WAVE");
        writeAscii(wav, 12, "fmt ");
        writeIntLE(wav, 16, 16);
        wav[20] = 1;                        // PCM
        wav[22] = 1;                        // 单声道
        writeIntLE(wav, 24, sampleRate);
        writeIntLE(wav, 28, sampleRate);    // 每秒字节数
        wav[32] = 1;                        // 块对齐
        wav[34] = 8;                        // 位深
        writeAscii(wav, 36, "data");
        writeIntLE(wav, 40, dataLen);
        for (int i = 44; i < wav.length; i++) {
            wav[i] = (byte) 0x80;
        }
        return wav;
    }

    private static void writeAscii(byte[] buf, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            buf[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void writeIntLE(byte[] buf, int offset, int value) {
        buf[offset] = (byte) value;
        buf[offset + 1] = (byte) (value >> 8);
        buf[offset + 2] = (byte) (value >> 16);
        buf[offset + 3] = (byte) (value >> 24);
    }
}
