// Stand-in for the community platform (msp) server; not the vendor's code.
package platform;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 平台状态：启动时从数据文件读入，之后只在内存中变化。
 * 测试可直接调用这里的方法，像外界一样改变状态（如手机收到的短信验证码）。
 */
public class PlatformState {
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    @SerializedName("platformName")
    private String mPlatformName = "";
    @SerializedName("platformVersion")
    private String mPlatformVersion = "";
    @SerializedName("ezvizAppKey")
    private String mEzvizAppKey = "";
    @SerializedName("ezvizAccessToken")
    private String mEzvizAccessToken = "";
    /** 平台要求的最低密码等级（-1..2，与 App 的 computePwLevel 比较） */
    @SerializedName("platformPasswordLevel")
    private int mPlatformPasswordLevel;
    /** 连续输错密码达到此次数后登录需要图形验证码 */
    @SerializedName("captchaAfterFailures")
    private int mCaptchaAfterFailures = 3;
    /** 新注册用户默认开通的子系统 */
    @SerializedName("subSystems")
    private List<SubSystem> mSubSystems = new ArrayList<>();
    @SerializedName("users")
    private List<User> mUsers = new ArrayList<>();
    /** 平台登记过、但还没有账号的住户（可注册） */
    @SerializedName("residents")
    private List<User> mResidents = new ArrayList<>();
    /** 公告（消息） */
    @SerializedName("notices")
    private List<Notice> mNotices = new ArrayList<>();
    /** 平台上的图片：路径 → 数据文件（相对工作目录） */
    @SerializedName("pictures")
    private Map<String, String> mPictureFiles = new HashMap<>();

    /** 停车场 */
    @SerializedName("park")
    private ParkState mPark = new ParkState();
    /** 访客预约与邀约 */
    @SerializedName("appoint")
    private AppointState mAppoint = new AppointState();

    /** 各用户名下的室内机 (对讲) */
    @SerializedName("innerPhones")
    private List<InnerPhone> mInnerPhones = new ArrayList<>();
    /** 功能页面（找车、缴费、订单）在平台上的路径 */
    @SerializedName("functionUrls")
    private Map<String, String> mFunctionUrls = new HashMap<>();

    // 运行时状态
    private transient final Random mRandom = new SecureRandom();
    private transient final Map<String, String> mSmsCodes = new HashMap<>();
    private transient final Set<String> mRegisterVerified = new HashSet<>();
    private transient final Map<String, String> mCaptchas = new HashMap<>();
    private transient String mLastCaptchaKey;
    private transient final Map<String, Integer> mFailures = new HashMap<>();
    private transient final Map<String, Session> mSessions = new HashMap<>();
    private transient final Map<String, Set<String>> mDevices = new HashMap<>();
    private transient final Map<String, byte[]> mPictures = new HashMap<>();
    private transient final Map<String, String> mQrCodes = new HashMap<>();
    private transient int mPictureSeq;

    /** 从数据文件读入初始状态（路径相对于工作目录） */
    public static PlatformState load(String path) {
        PlatformState state = standin.DataFile.read(path, PlatformState.class);
        if (state == null) {
            throw new IllegalStateException("no platform data: " + Paths.get(path).toAbsolutePath());
        }
        return state;
    }

    /** App 发送的密码形式：UTF-8 字节的 MD5，小写十六进制 */
    public static String md5(String plain) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public ParkState getPark() {
        return mPark;
    }

    // ---- 访客预约 ----

    public AppointState getAppoint() {
        return mAppoint;
    }

    // ---- 平台信息 ----

    public synchronized String getPlatformName() {
        return mPlatformName;
    }

    public synchronized void setPlatformName(String name) {
        mPlatformName = name;
    }

    public synchronized String getPlatformVersion() {
        return mPlatformVersion;
    }

    public synchronized String getEzvizAppKey() {
        return mEzvizAppKey;
    }

    public synchronized String getEzvizAccessToken() {
        return mEzvizAccessToken;
    }

    public synchronized int getPlatformPasswordLevel() {
        return mPlatformPasswordLevel;
    }

    public synchronized int getCaptchaAfterFailures() {
        return mCaptchaAfterFailures;
    }

    // ---- 用户与住户 ----

    public synchronized User findUser(String phone) {
        for (User u : mUsers) {
            if (u.mPhone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User findUserById(String userId) {
        for (User u : mUsers) {
            if (u.mUserId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User findResident(String phone) {
        for (User r : mResidents) {
            if (r.mPhone.equals(phone)) {
                return r;
            }
        }
        return null;
    }

    /** 住户注册成账号：从住户名单移入用户名单 */
    synchronized User register(String phone, String passwordMd5) {
        User r = findResident(phone);
        if (r == null) {
            return null;
        }
        mResidents.remove(r);
        r.mUserId = nextUserId();
        r.mPassword = passwordMd5.toLowerCase();
        if (r.mVersion == null) {
            r.mVersion = new ArrayList<>(mSubSystems);
        }
        if (r.mCardNum == null) {
            r.mCardNum = new ArrayList<>();
        }
        mUsers.add(r);
        mRegisterVerified.remove(phone);
        return r;
    }

    private String nextUserId() {
        long max = 1000;
        for (User u : mUsers) {
            try {
                max = Math.max(max, Long.parseLong(u.mUserId));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** 直接改密码（明文），如同在平台后台修改 */
    public synchronized void setPassword(String phone, String plain) {
        findUser(phone).mPassword = md5(plain);
    }

    // ---- 短信验证码 ----

    /** 发一条新的 4 位短信验证码（覆盖旧的） */
    synchronized String issueSmsCode(String phone) {
        String code = String.format("%04d", mRandom.nextInt(10000));
        mSmsCodes.put(phone, code);
        return code;
    }

    /** 该手机号最近收到、尚未用掉的验证码；没有则为 null */
    public synchronized String getSmsCode(String phone) {
        return mSmsCodes.get(phone);
    }

    /** 校验并用掉验证码 */
    synchronized boolean takeSmsCode(String phone, String code) {
        String issued = mSmsCodes.get(phone);
        if (issued == null || !issued.equals(code)) {
            return false;
        }
        mSmsCodes.remove(phone);
        return true;
    }

    synchronized void markRegisterVerified(String phone) {
        mRegisterVerified.add(phone);
    }

    public synchronized boolean isRegisterVerified(String phone) {
        return mRegisterVerified.contains(phone);
    }

    // ---- 图形验证码 ----

    /** 新验证码，返回 {文字, key} */
    synchronized String[] issueCaptcha() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(CAPTCHA_CHARS.charAt(mRandom.nextInt(CAPTCHA_CHARS.length())));
        }
        String key = Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
        mCaptchas.put(key, sb.toString());
        mLastCaptchaKey = key;
        return new String[]{sb.toString(), key};
    }

    /** 最近发出的验证码文字（即图上画的字） */
    public synchronized String getLastCaptchaText() {
        return mLastCaptchaKey == null ? null : mCaptchas.get(mLastCaptchaKey);
    }

    /** 校验验证码（不分大小写），无论对错都作废 */
    synchronized boolean takeCaptcha(String key, String text) {
        String issued = key == null ? null : mCaptchas.remove(key);
        return issued != null && text != null && issued.equalsIgnoreCase(text.trim());
    }

    // ---- 登录失败计数 ----

    synchronized int addFailure(String phone) {
        int n = getFailedLogins(phone) + 1;
        mFailures.put(phone, n);
        return n;
    }

    public synchronized int getFailedLogins(String phone) {
        Integer n = mFailures.get(phone);
        return n == null ? 0 : n;
    }

    public synchronized boolean isCaptchaRequired(String phone) {
        return getFailedLogins(phone) >= mCaptchaAfterFailures;
    }

    synchronized void resetFailures(String phone) {
        mFailures.remove(phone);
    }

    // ---- 会话 ----

    synchronized String newSession(User user, String mac, String loginAddr) {
        String id = Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
        Session s = new Session();
        s.mUserId = user.mUserId;
        s.mMac = mac;
        s.mLoginAddr = loginAddr;
        mSessions.put(id, s);
        return id;
    }

    /** 会话所属用户，无效会话为 null */
    public synchronized String getUserIdForSession(String sessionId) {
        Session s = mSessions.get(sessionId);
        return s == null ? null : s.mUserId;
    }

    /** 某用户当前有效的会话数 */
    public synchronized int getSessionCount(String userId) {
        int n = 0;
        for (Session s : mSessions.values()) {
            if (s.mUserId.equals(userId)) {
                n++;
            }
        }
        return n;
    }

    // ---- 推送设备 ----

    synchronized void addDevice(String userId, String token) {
        Set<String> set = mDevices.get(userId);
        if (set == null) {
            set = new LinkedHashSet<>();
            mDevices.put(userId, set);
        }
        set.add(token);
    }

    synchronized boolean removeDevice(String userId, String token) {
        Set<String> set = mDevices.get(userId);
        return set != null && set.remove(token);
    }

    /** 某用户登记的推送 token */
    public synchronized Set<String> getDeviceTokens(String userId) {
        Set<String> set = mDevices.get(userId);
        return set == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(set);
    }

    // ---- 公告与图片（消息） ----

    /** 物业向某设备（社区）发布一条公告，时间为现在 */
    public synchronized Notice addNotice(String deviceId, String topic, String content, String type, String... pics) {
        Notice n = new Notice();
        n.mDeviceId = deviceId;
        n.mTopic = topic;
        n.mContent = content;
        n.mType = type;
        n.mPics = new ArrayList<>(java.util.Arrays.asList(pics));
        n.mTimeMs = System.currentTimeMillis();
        mNotices.add(n);
        return n;
    }

    /** 某设备的公告，新的在前 */
    public synchronized List<Notice> getNotices(String deviceId) {
        long now = System.currentTimeMillis();
        List<Notice> list = new ArrayList<>();
        for (Notice n : mNotices) {
            if (n.mTimeMs == 0) {
                n.mTimeMs = n.mAgeMinutes == null ? now : now - n.mAgeMinutes * 60000L;
            }
            if (n.mDeviceId.equals(deviceId)) {
                list.add(n);
            }
        }
        java.util.Collections.sort(list, (a, b) -> Long.compare(b.mTimeMs, a.mTimeMs));
        return list;
    }

    /** 平台存一张图片 */
    public synchronized void addPicture(String path, byte[] data) {
        mPictures.put(path, data);
    }

    /** 路径对应的图片数据；没有则为 null */
    public synchronized byte[] getPicture(String path) {
        byte[] data = mPictures.get(path);
        String file = mPictureFiles.get(path);
        if (data == null && file != null) {
            try {
                data = java.nio.file.Files.readAllBytes(Paths.get(file));
                mPictures.put(path, data);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("no picture file: " + file, e);
            }
        }
        return data;
    }

    /** 一条公告 */
    public static class Notice {
        @SerializedName("deviceId")
        String mDeviceId;
        @SerializedName("topic")
        String mTopic;
        @SerializedName("content")
        String mContent;
        /** 类型：前三位编号，其后两字为类别名 */
        @SerializedName("type")
        String mType;
        @SerializedName("pics")
        List<String> mPics = new ArrayList<>();
        /** 数据文件中：发布于多少分钟前 */
        @SerializedName("ageMinutes")
        Integer mAgeMinutes;
        transient long mTimeMs;

        public String getTopic() {
            return mTopic;
        }
    }

    // ---- 我的：人脸、开门二维码 ----

    /** 存一张上传的 JPEG，返回新路径 prefix-序号.jpg */
    synchronized String storePicture(String prefix, byte[] data) {
        String path = prefix + "-" + (++mPictureSeq) + ".jpg";
        mPictures.put(path, data);
        return path;
    }

    /** 物业在平台为用户登记人脸照片（路径为平台图片） */
    public synchronized void setFaceUrl(String userId, String path) {
        findUserById(userId).mFaceUrl = path;
    }

    /** 生成新的动态开门二维码（旧的作废） */
    synchronized String issueQrCode(String userId, String cardNum) {
        String code = cardNum + "-" + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
        mQrCodes.put(userId, code);
        return code;
    }

    /** 该用户当前有效的动态二维码；没有则为 null */
    public synchronized String getQrCode(String userId) {
        return mQrCodes.get(userId);
    }

    /** 结束某用户的全部会话（退出登录） */
    synchronized void endSessionsOf(String userId) {
        mSessions.values().removeIf(s -> s.mUserId.equals(userId));
    }

    /** 账号或住户 */
    public static class User {
        @SerializedName("userId")
        String mUserId;
        @SerializedName("phone")
        String mPhone;
        /** MD5 小写十六进制 */
        @SerializedName("password")
        String mPassword;
        @SerializedName("name")
        String mName;
        @SerializedName("roomAddress")
        String mRoomAddress;
        @SerializedName("sex")
        int mSex;
        @SerializedName("birthday")
        String mBirthday = "";
        @SerializedName("identity")
        String mIdentity = "1";
        @SerializedName("identityId")
        String mIdentityId = "";
        @SerializedName("photoUrl")
        String mPhotoUrl = "";
        @SerializedName("faceUrl")
        String mFaceUrl = "";
        @SerializedName("qrCodeType")
        int mQrCodeType;
        @SerializedName("cardNum")
        List<String> mCardNum;
        @SerializedName("version")
        List<SubSystem> mVersion;
        /** 强制判为弱密码（203） */
        @SerializedName("weakPassword")
        boolean mWeakPassword;
        /** 密码已过期（204） */
        @SerializedName("passwordExpired")
        boolean mPasswordExpired;

        public String getUserId() {
            return mUserId;
        }

        public String getPhone() {
            return mPhone;
        }

        public String getPassword() {
            return mPassword;
        }

        public String getName() {
            return mName;
        }

        public String getRoomAddress() {
            return mRoomAddress;
        }

        public String getPhotoUrl() {
            return mPhotoUrl;
        }

        public String getFaceUrl() {
            return mFaceUrl;
        }
    }

    // ---- 对讲：室内机与功能页面 ----

    /** 用户名下的室内机，按登记先后 */
    public synchronized List<InnerPhone> getInnerPhones(String userId) {
        List<InnerPhone> list = new ArrayList<>();
        for (InnerPhone phone : mInnerPhones) {
            if (phone.mUserId.equals(userId)) {
                list.add(phone);
            }
        }
        return list;
    }

    /** 给用户登记一台室内机 */
    public synchronized void addInnerPhone(String userId, String deviceSerial, String deviceName, boolean addSuccess) {
        InnerPhone phone = new InnerPhone();
        phone.mUserId = userId;
        phone.mDeviceSerial = deviceSerial;
        phone.mDeviceName = deviceName;
        phone.mAddSuccess = addSuccess;
        mInnerPhones.add(phone);
    }

    /** 功能页面的路径：findCarUrl、payUrl、orderUrl */
    public synchronized Map<String, String> getFunctionUrls() {
        return new HashMap<>(mFunctionUrls);
    }

    public static class InnerPhone {
        @SerializedName("userId")
        String mUserId;
        @SerializedName("deviceSerial")
        String mDeviceSerial;
        @SerializedName("deviceName")
        String mDeviceName;
        @SerializedName("addSuccess")
        boolean mAddSuccess;
    }

    /** 子系统：3 预约，6 停车，9 可视对讲 */
    public static class SubSystem {
        @SerializedName("subSystemCode")
        int mSubSystemCode;
        @SerializedName("subSystemVersion")
        String mSubSystemVersion;
    }

    static class Session {
        String mUserId;
        String mMac;
        String mLoginAddr;
    }
}
