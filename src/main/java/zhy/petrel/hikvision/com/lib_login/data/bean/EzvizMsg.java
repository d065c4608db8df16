/*
 * Gson wrapper that maps the JSON key "result" to an EzvizResult. SmsCodeInfo nests it under
 * "ezvizMsg".
 */
package zhy.petrel.hikvision.com.lib_login.data.bean;

import com.google.gson.annotations.SerializedName;

public class EzvizMsg {

    @SerializedName("result")
    private EzvizResult mResult;

    public EzvizResult getResult() {
        return mResult;
    }

    public void setResult(EzvizResult result) {
        mResult = result;
    }

}
