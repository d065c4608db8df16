/*
 * Gson bean for the platform details that getBeforeLogin delivers: the platform name and version,
 * both kept as strings. A missing key leaves its field null, so callers should check before use.
 */
package zhy.petrel.hikvision.com.lib_login.data.bean;

import com.google.gson.annotations.SerializedName;

public class PlatformInfo {

    /**
     * platformName 平台名称
     */
    @SerializedName("platformName")
    private String mPlatformName;

    /**
     * platformVersion 平台版本
     */
    @SerializedName("platformVersion")
    private String mPlatformVersion;

    public String getPlatformName() {
        return mPlatformName;
    }

    public void setPlatformName(String platformName) {
        mPlatformName = platformName;
    }

    public String getPlatformVersion() {
        return mPlatformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        mPlatformVersion = platformVersion;
    }

}
