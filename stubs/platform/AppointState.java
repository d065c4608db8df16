// Stand-in for the community platform (msp) server; not the vendor's code.
package platform;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 访客预约状态：访客身份、住户门禁卡、按用户保存的预约（visitorAppoint）与动态二维码邀约。
 * 历史访客由该用户做过的预约算出。测试可直接调用 appoint / invite，如同住户在别处做过预约。
 */
public class AppointState {
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String INVITE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    /** 二维码地址前缀（getPic?url=…） */
    static final String QR_PREFIX = "visitor/qrcode/";

    @SerializedName("visitorIdentities")
    private List<Identity> mIdentities = new ArrayList<>();
    /** 住户门禁卡号，无卡的住户不能邀约（207） */
    @SerializedName("doorCards")
    private Map<String, List<String>> mDoorCards = new HashMap<>();
    @SerializedName("appointments")
    private Map<String, List<Appointment>> mAppointments = new HashMap<>();
    @SerializedName("invitations")
    private Map<String, List<Invitation>> mInvitations = new HashMap<>();
    @SerializedName("nextOrderId")
    private int mNextOrderId = 1;

    public synchronized List<Identity> getIdentities() {
        return new ArrayList<>(mIdentities);
    }

    public synchronized Identity findIdentity(String identityId) {
        for (Identity i : mIdentities) {
            if (i.mIdentityId.equals(identityId)) {
                return i;
            }
        }
        return null;
    }

    public synchronized boolean hasDoorCard(String userId) {
        List<String> cards = mDoorCards.get(userId);
        return cards != null && !cards.isEmpty();
    }

    // ---- 访客预约 ----

    /** 该用户的预约，按开始时间从新到旧 */
    public synchronized List<Appointment> getAppointments(String userId) {
        List<Appointment> list = new ArrayList<>(listOf(mAppointments, userId));
        list.sort((a, b) -> Long.compare(parse(b.mStartTime, TIME_FORMAT), parse(a.mStartTime, TIME_FORMAT)));
        return list;
    }

    public synchronized Appointment findAppointment(String userId, String orderId) {
        for (Appointment a : listOf(mAppointments, userId)) {
            if (a.mOrderID.equals(orderId)) {
                return a;
            }
        }
        return null;
    }

    /** 新增一条预约（未到访），返回它 */
    public synchronized Appointment appoint(String userId, String visitorName, String phone,
                                            String startTime, String endTime) {
        Appointment a = new Appointment();
        a.mOrderID = String.valueOf(mNextOrderId++);
        a.mVisitorID = visitorIdFor(userId, visitorName, phone);
        a.mVisitorName = visitorName;
        a.mPhoneNumber = phone;
        a.mStartTime = startTime;
        a.mEndTime = endTime;
        a.mBarCodeUrl = QR_PREFIX + "A" + a.mOrderID;
        listOf(mAppointments, userId).add(a);
        return a;
    }

    private String visitorIdFor(String userId, String name, String phone) {
        for (Appointment a : listOf(mAppointments, userId)) {
            if (a.mVisitorName.equals(name) && a.mPhoneNumber.equals(phone)) {
                return a.mVisitorID;
            }
        }
        return "V" + userId + "-" + (listOf(mAppointments, userId).size() + 1);
    }

    /** 历史访客：该用户预约过的访客（按姓名+手机去重），最近的在前 */
    public synchronized List<Appointment> getHistoryVisitors(String userId) {
        Map<String, Appointment> visitors = new LinkedHashMap<>();
        for (Appointment a : getAppointments(userId)) {
            String key = a.mVisitorName + "/" + a.mPhoneNumber;
            if (!visitors.containsKey(key)) {
                visitors.put(key, a);
            }
        }
        return new ArrayList<>(visitors.values());
    }

    // ---- 动态二维码邀约 ----

    /** 该用户的邀约，按创建时间从新到旧 */
    public synchronized List<Invitation> getInvitations(String userId) {
        List<Invitation> list = new ArrayList<>(listOf(mInvitations, userId));
        list.sort((a, b) -> Long.compare(parse(b.mCreateTime, INVITE_TIME_FORMAT), parse(a.mCreateTime, INVITE_TIME_FORMAT)));
        return list;
    }

    /** 新增一条邀约，createTime 为 "yyyy-MM-dd HH:mm"，有效期为分钟数 */
    public synchronized Invitation invite(String userId, String visitorName, String phone, long minutes,
                                          String maxLockTime, String createTime) {
        Invitation i = new Invitation();
        i.mOrderID = String.valueOf(mNextOrderId++);
        i.mVisitorName = visitorName;
        i.mPhone = phone;
        i.mPeriod = "m" + minutes;
        i.mMaxLockTime = maxLockTime;
        i.mCreateTime = createTime;
        i.mBarCodeUrl = QR_PREFIX + "I" + i.mOrderID;
        listOf(mInvitations, userId).add(i);
        return i;
    }

    /** 二维码地址是否属于某条预约或邀约 */
    public synchronized boolean isQrCode(String url) {
        for (List<Appointment> list : mAppointments.values()) {
            for (Appointment a : list) {
                if (a.mBarCodeUrl.equals(url)) {
                    return true;
                }
            }
        }
        for (List<Invitation> list : mInvitations.values()) {
            for (Invitation i : list) {
                if (i.mBarCodeUrl.equals(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String userId) {
        List<T> list = map.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            map.put(userId, list);
        }
        return list;
    }

    /** 解析时间，格式不符时为 -1 */
    static long parse(String time, String format) {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.CHINA);
        f.setLenient(false);
        try {
            return time == null ? -1 : f.parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** 访客身份 */
    public static class Identity {
        @SerializedName("name")
        String mName;
        @SerializedName("identityId")
        String mIdentityId;
    }

    /** 一条访客预约（字段名即回复的 JSON 键） */
    public static class Appointment {
        @SerializedName("orderID")
        String mOrderID;
        @SerializedName("visitorID")
        String mVisitorID;
        @SerializedName("visitorName")
        String mVisitorName;
        /** 1-男 2-女 */
        @SerializedName("sex")
        String mSex = "1";
        @SerializedName("phoneNumber")
        String mPhoneNumber = "";
        @SerializedName("carNumber")
        String mCarNumber = "";
        @SerializedName("identityName")
        String mIdentityName = "";
        /** "0" 为无身份 */
        @SerializedName("identityId")
        String mIdentityId = "0";
        @SerializedName("population")
        int mPopulation = 1;
        @SerializedName("purpose")
        String mPurpose = "";
        @SerializedName("startTime")
        String mStartTime;
        @SerializedName("endTime")
        String mEndTime;
        @SerializedName("isVip")
        String mIsVip = "0";
        @SerializedName("credentials")
        String mCredentials = "";
        @SerializedName("credentialsType")
        String mCredentialsType = "0";
        @SerializedName("barCodeUrl")
        String mBarCodeUrl;
        /** 0-取消 1-未到 2-已到 */
        @SerializedName("visitorStatus")
        String mVisitorStatus = "1";

        public String getOrderID() {
            return mOrderID;
        }

        public String getVisitorName() {
            return mVisitorName;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        public String getCarNumber() {
            return mCarNumber;
        }

        public int getPopulation() {
            return mPopulation;
        }

        public String getStartTime() {
            return mStartTime;
        }

        public String getEndTime() {
            return mEndTime;
        }

        public String getIdentityId() {
            return mIdentityId;
        }

        public String getSex() {
            return mSex;
        }

        public String getVisitorStatus() {
            return mVisitorStatus;
        }

        public String getBarCodeUrl() {
            return mBarCodeUrl;
        }
    }

    /** 一条动态二维码邀约（字段名即回复的 JSON 键） */
    public static class Invitation {
        @SerializedName("orderID")
        String mOrderID;
        @SerializedName("visitorName")
        String mVisitorName;
        @SerializedName("phone")
        String mPhone;
        /** "m分钟数" */
        @SerializedName("period")
        String mPeriod;
        @SerializedName("maxLockTime")
        String mMaxLockTime;
        /** yyyy-MM-dd HH:mm */
        @SerializedName("createTime")
        String mCreateTime;
        @SerializedName("barCodeUrl")
        String mBarCodeUrl;

        public String getVisitorName() {
            return mVisitorName;
        }

        public String getPhone() {
            return mPhone;
        }

        public String getPeriod() {
            return mPeriod;
        }

        public String getMaxLockTime() {
            return mMaxLockTime;
        }

        public String getCreateTime() {
            return mCreateTime;
        }
    }
}
