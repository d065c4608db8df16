/*
 * Holds the access token string of the EZVIZ cloud token with a plain getter and setter.
 */
package zhy.petrel.hikvision.com.lib_common.bean;

/**
 * Description ： 萤石云 Token 实体类
 */
public class EzvizToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
