/*
 * Gson bean for a captcha response, holding the captcha and its key. @SerializedName maps the JSON
 * keys to the m-prefixed fields, so renaming a field leaves the JSON format unchanged.
 */
package zhy.petrel.hikvision.com.lib_login.data.bean;

import com.google.gson.annotations.SerializedName;

public class CaptchaInfo {

    /**
     * captcha 验证码
     */
    @SerializedName("captcha")
    private String mCaptcha;
    /**
     * captchaKey 验证码唯一标识
     */
    @SerializedName("captchaKey")
    private String mCaptchaKey;

    public String getCaptcha() {
        return mCaptcha;
    }

    public void setCaptcha(String captcha) {
        mCaptcha = captcha;
    }

    public String getCaptchaKey() {
        return mCaptchaKey;
    }

    public void setCaptchaKey(String captchaKey) {
        mCaptchaKey = captchaKey;
    }


}
