/*
 * Gson bean for the platform's password-strength level, read from the key platformPasswordLevel.
 * Because it is stored as an int, a four-digit level such as 1110 stays 1110, and 0000 becomes 0.
 */
package zhy.petrel.hikvision.com.lib_login.data.bean;

import com.google.gson.annotations.SerializedName;

public class PasswordLevel {

    /**
     * passwordLevel 强密码等级  四位数， 分别代表度大写、小写、数字、特殊字符
     * 都不要求    0000
     * 8-32位，大写、小写、数字、特殊字符，任四项要求  1111
     * 8-32位，大写、小写、数字、特殊字符，任前三项要求  1110
     */
    @SerializedName("platformPasswordLevel")
    private int platformPasswordLevel;

    /**
     * The accessor is named passwordLevel, while the field and JSON key are named
     * platformPasswordLevel.
     */
    public int getPasswordLevel() {
        return platformPasswordLevel;
    }

    public void setPasswordLevel(int passwordLevel) {
        this.platformPasswordLevel = passwordLevel;
    }
}
