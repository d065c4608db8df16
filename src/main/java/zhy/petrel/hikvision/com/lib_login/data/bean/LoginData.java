/*
 * Gson bean for the user data in a login response: identity, QR code type, profile fields, session
 * id, card numbers and per-subsystem versions. Each field takes its JSON key through
 * @SerializedName, and the getters and setters only pass values through. A key missing from the
 * JSON leaves its field at the Java default: null for objects, including the boxed result, and 0
 * for qrCodeType and sex.
 */
package zhy.petrel.hikvision.com.lib_login.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginData {

    /**
     * qrCodeType is an int, so a missing key reads as 0 and can't be told apart from a real 0.
     */
    @SerializedName("qrCodeType")
    private int qrCodeType;

    /**
     * identity : 1
     */
    @SerializedName("identity")
    private String identity;

    public int getQrCodeType() {
        return qrCodeType;
    }

    public void setQrCodeType(int qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * cardNum : ["aasdadasd","asdasdasd","asdasdad"]
     * identityId : 41,40,39
     * result : true
     * sex : 1
     * version : [{"subSystemCode":1,"subSystemVersion":"V1.0.0.20180101"},{"subSystemCode":3,"subSystemVersion":"V1.0.0.20180101"}]
     */

    @SerializedName("birthday")
    private String mBirthday;
    /**
     * identityId stays a single String even when it holds several comma-separated ids, such as
     * "41,40,39"; nothing here splits it.
     */
    @SerializedName("identityId")
    private String mIdentityId;
    @SerializedName("name")
    private String mName;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("photoUrl")
    private String mPhotoUrl;
    /**
     * result is a boxed Boolean, so a missing key gives null, and unboxing getResult() into a
     * boolean would then throw NullPointerException.
     */
    @SerializedName("result")
    private Boolean mResult;
    @SerializedName("roomAddress")
    private String mRoomAddress;
    @SerializedName("sessionId")
    private String mSessionId;
    @SerializedName("sex")
    private int mSex;
    @SerializedName("userId")
    private String mUserId;
    /**
     * cardNum is typed List<Object>, so Gson picks element types from the JSON: the sample's
     * strings arrive as String, and numbers would arrive as Double.
     */
    @SerializedName("cardNum")
    private List<Object> mCardNum;
    /**
     * Each object in the JSON "version" array becomes one VersionInfo.
     */
    @SerializedName("version")
    private List<VersionInfo> mVersion;

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    /**
     * Returns the held list itself, not a copy, so changes to it alter this bean.
     */
    public List<Object> getCardNum() {
        return mCardNum;
    }

    public void setCardNum(List<Object> cardNum) {
        mCardNum = cardNum;
    }

    public String getIdentityId() {
        return mIdentityId;
    }

    public void setIdentityId(String identityId) {
        mIdentityId = identityId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    public Boolean getResult() {
        return mResult;
    }

    public void setResult(Boolean result) {
        mResult = result;
    }

    public String getRoomAddress() {
        return mRoomAddress;
    }

    public void setRoomAddress(String roomAddress) {
        mRoomAddress = roomAddress;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        mSex = sex;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public List<VersionInfo> getVersion() {
        return mVersion;
    }

    public void setVersion(List<VersionInfo> version) {
        mVersion = version;
    }

}
