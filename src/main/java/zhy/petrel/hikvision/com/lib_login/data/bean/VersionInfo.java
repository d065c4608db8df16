/*
 * Gson bean for one entry of LoginData's version list, pairing an integer subsystem code with a
 * version string. The version is kept as plain text, so nothing here parses or compares versions.
 */
package zhy.petrel.hikvision.com.lib_login.data.bean;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    /**
     * subSystemCode : 1
     * subSystemVersion : V1.0.0.20180101
     */

    @SerializedName("subSystemCode")
    private int mSubSystemCode;
    /**
     * A missing subSystemVersion leaves this field null, while a missing subSystemCode becomes 0.
     */
    @SerializedName("subSystemVersion")
    private String mSubSystemVersion;

    public int getSubSystemCode() {
        return mSubSystemCode;
    }

    public void setSubSystemCode(int subSystemCode) {
        mSubSystemCode = subSystemCode;
    }

    public String getSubSystemVersion() {
        return mSubSystemVersion;
    }

    public void setSubSystemVersion(String subSystemVersion) {
        mSubSystemVersion = subSystemVersion;
    }

}
