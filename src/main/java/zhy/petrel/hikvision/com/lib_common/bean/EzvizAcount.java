/*
 * Plain holder pairing an app key with an EzvizToken; both start null until the setters run, and
 * nothing here checks them.
 */
package zhy.petrel.hikvision.com.lib_common.bean;

/**
 * Description ： 萤石云AK，Token实体类
 */

public class EzvizAcount {
    private String appKey;
    private EzvizToken token;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public EzvizToken getToken() {
        return token;
    }

    public void setToken(EzvizToken token) {
        this.token = token;
    }
}
