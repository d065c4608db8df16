/*
 * Persists the app's string settings (session, user name, access tokens, app key, push token,
 * server address and sub-account data) in one private SharedPreferences file. Each setter and
 * getter opens that file afresh through BaseApplication.getIns() and PhoneUtils.getPackageName(),
 * so all of them need the application instance available. Each setter and getter pair is tied to
 * one key constant below. Setters write with commit(), and getters fall back to an empty string.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;

public class SharePrefsUtils
{
    //  preferences
    static final String PREFERENCES_NAME = "sharedPreferences";

    //  UMeng消息推送的token
    static final String UMENG_DEVICE_TOKEN = "UMENG_DEVICE_TOKEN";

    //  ezviz access token, app key
    static final String EZ_ACCESS_TOKEN = "EZ_ACCESS_TOKEN";
    static final String EZ_APP_KEY = "EZ_APP_KEY";

    //  用户名、会话及服务器信息
    static final String USERNAME = "USERNAME";
    static final String SESSION_ID = "SESSION_ID";
    static final String SERVER_IP = "SERVER_IP";
    static final String SERVER_PORT = "SERVER_PORT";

    //  REST接口以子账号身份请求的Token和accandId
    static final String SUB_EZ_ACCESSTOKEN = "SUB_EZ_ACCESSTOKEN";
    static final String SUB_EZ_ACCOUNTID = "SUB_EZ_ACCOUNTID";

    //  保存sessionId
    public static void setSessionID(String sessionID)
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit() writes to disk before it returns, so it blocks the calling thread, but a get
        // right after sees the new value.
        sharedPreferences.edit().putString(SESSION_ID, sessionID).commit();
    }

    public static String getSessionID()
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns "" when the key was never set, so an unset session and a stored empty one look
        // the same.
        return sharedPreferences.getString(SESSION_ID, "");
    }

    //  保存用户名
    public static void setUsername(String username)
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Under the SharedPreferences editor contract, putting null removes the key, after which
        // getUsername returns "".
        sharedPreferences.edit().putString(USERNAME, username).commit();
    }

    public static String getUsername()
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USERNAME, "");
    }

    //  保存EZ_ACCESS_TOKEN
    public static void setEZAccessToken(String ezAccessToken)
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Overwrites any earlier token; nothing here tracks expiry, so the last stored token is
        // returned until it is replaced.
        sharedPreferences.edit().putString(EZ_ACCESS_TOKEN, ezAccessToken).commit();
    }

    //  获取EZ_ACCESS_TOKEN
    public static String getEZAccessToken()
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(EZ_ACCESS_TOKEN, "");
    }

    //  保存EZ_APP_KEY
    public static void setEZAppKey(String ezAppKey)
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The app key and the access token use separate keys, so changing the app key leaves the
        // stored token in place.
        sharedPreferences.edit().putString(EZ_APP_KEY, ezAppKey).commit();
    }

    //  获取EZ_APP_KEY
    public static String getEZAppKey()
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(EZ_APP_KEY, "");
    }

    //  保存UMENG_DEVICE_TOKEN
    public static void setDeviceToken(String token)
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(UMENG_DEVICE_TOKEN, token).commit();
    }

    //  获取UMENG_DEVICE_TOKEN
    public static String getDeviceToken()
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(UMENG_DEVICE_TOKEN, "");
    }

    // 保存服务器IP
    public static void setServerIp(String IP)
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The address is saved as given, with no format check here; RegExpUtil.regexAddress is the
        // validator shown for this kind of value.
        sharedPreferences.edit().putString(SERVER_IP, IP).commit();
    }

    // 获取服务器IP
    public static String getServerIp()
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SERVER_IP, "");
    }

    // 保存服务器端口
    public static void setServerPort(String port)
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The port is kept as a String, so readers must parse it themselves.
        sharedPreferences.edit().putString(SERVER_PORT, port).commit();
    }

    // 获取服务器端口
    public static String getServerPort()
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        // An unset port comes back as "", which Integer.parseInt would reject with a
        // NumberFormatException.
        return sharedPreferences.getString(SERVER_PORT, "");
    }

    //  保存子账号AccessToken
    public static void setEZSubAccessToken(String ezSubAccessToken)
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The sub-account token and id use separate keys and are written by separate calls, so one
        // can be present while the other is still empty.
        sharedPreferences.edit().putString(SUB_EZ_ACCESSTOKEN, ezSubAccessToken).commit();
    }

    //  获取子账号AccessToken
    public static String getEZSubAccessToken()
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SUB_EZ_ACCESSTOKEN, "");
    }

    //  保存子账号accandId
    public static void setEZSubAccountId(String ezSubAccountId)
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(SUB_EZ_ACCOUNTID, ezSubAccountId).commit();
    }

    //  获取子账号accandId
    public static String getEZSubAccountId()
    {
        SharedPreferences sharedPreferences = BaseApplication.getIns()
                .getSharedPreferences(PhoneUtils.getPackageName() + PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SUB_EZ_ACCOUNTID, "");
    }
}
