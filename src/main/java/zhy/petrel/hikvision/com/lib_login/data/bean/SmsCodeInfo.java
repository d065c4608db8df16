/*
 * Gson bean that checkSmsCode delivers: a name, a room address and a nested EzvizMsg. Each field
 * is null when its JSON key is absent.
 */
package zhy.petrel.hikvision.com.lib_login.data.bean;

import com.google.gson.annotations.SerializedName;

public class SmsCodeInfo {

    @SerializedName("name")
    private String mName;
    @SerializedName("roomAddress")
    private String mRoomAddress;

    /**
     * The JSON key ezvizMsg maps to this nested object, and its own "result" key maps one level
     * further down.
     */
    @SerializedName("ezvizMsg")
    private EzvizMsg mEzvizMsg;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getRoomAddress() {
        return mRoomAddress;
    }

    public void setRoomAddress(String roomAddress) {
        mRoomAddress = roomAddress;
    }

    public EzvizMsg getEzvizMsg() {
        return mEzvizMsg;
    }

    public void setEzvizMsg(EzvizMsg mEzvizMsg) {
        this.mEzvizMsg = mEzvizMsg;
    }

}
