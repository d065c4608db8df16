/*
 * Implements the login data source over HTTP. Each public method fills a URL template from URL
 * with the common base address and sends it through the shared AsyncHttpExecute instance, with an
 * optional RequestParams body. The outcome comes back asynchronously through an InfoCallback or a
 * LoginCallback. Replies are JSON: their "Status" field selects success or a specific error
 * message, and their result body is parsed into a bean. The three login paths store the phone, the
 * hashed password and the password level in fields before sending, and handLoginData reads them
 * back on success to persist the session into Config; getCaptcha must succeed before login for its
 * saved key to be sent.
 */
package zhy.petrel.hikvision.com.lib_login.data.source;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core.AsyncHttpExecute;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl.URL;
import zhy.petrel.hikvision.com.lib_common.utils.DataParseUtil;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.PhoneUtils;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import zhy.petrel.hikvision.com.lib_common.utils.PasswordLevelUtil;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import zhy.petrel.hikvision.com.lib_common.utils.Utils;
import zhy.petrel.hikvision.com.lib_login.Constants;
import zhy.petrel.hikvision.com.lib_login.R;
import zhy.petrel.hikvision.com.lib_login.data.InfoCallback;
import zhy.petrel.hikvision.com.lib_login.data.LoginDataSource;
import zhy.petrel.hikvision.com.lib_login.data.bean.CaptchaInfo;
import zhy.petrel.hikvision.com.lib_login.data.bean.EmptyParams;
import zhy.petrel.hikvision.com.lib_login.data.bean.LoginData;
import zhy.petrel.hikvision.com.lib_login.data.bean.PasswordLevel;
import zhy.petrel.hikvision.com.lib_login.data.bean.PlatformInfo;
import zhy.petrel.hikvision.com.lib_login.data.bean.SmsCodeInfo;
import zhy.petrel.hikvision.com.lib_login.data.bean.VersionInfo;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;

/**
 * Login state lives in instance fields shared by all calls on one instance, so the values
 * handLoginData persists are the ones set by the most recent login-type call.
 */
public class RemoteLoginDataSource implements LoginDataSource {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * JSON keys read from every reply: the numeric outcome code and the server's message, which
     * becomes the error text whenever no localized string is mapped.
     */
    private static final String STATUS_TAG = "Status";
    private static final String RESPONSE_MSG = "Description";
    /**
     * Written only by a successful getCaptcha and sent by login as captchaKey; it keeps the last
     * fetched key until the next fetch.
     */
    private String mCaptchaKey = "";
    /**
     * Written by setPasswordAndLogin, login and updatePwdAndLogin just before their request.
     * handLoginData reads them on success, so Config receives exactly what was sent.
     */
    private String mPhoneNum = "";
    /**
     * Holds the value sent as the password: the MD5 of the typed text, or on auto-login the
     * caller's value unchanged.
     */
    private String loginPassword = "";
    /**
     * Score from PasswordLevelUtil, or the stored Config level on auto-login, stored into Config
     * after a successful login.
     */
    private int passwordLevel = 0;

    /**
     * Fetches platform info with no parameters. Transport failures report code 0 with the
     * throwable's message, and any reply is parsed into PlatformInfo by handleResponseClazz.
     */
    @Override
    public void getBeforeLogin(final InfoCallback<PlatformInfo> callback) {
        // The template's placeholder takes the common base URL; every request here builds its
        // address the same way.
        String url = String.format(URL.beforeLoginForC, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(0, throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.i(TAG, "getBeforeLogin onSuccess response--->" + responseString);
                handleResponseClazz(statusCode, responseString, PlatformInfo.class, callback);
            }
        });
    }

    /**
     * Requests an SMS code for phoneNum; type is forwarded unchanged and mimeType=json asks for a
     * JSON reply. Statuses 207, 208, 209 and 210 are replaced by localized strings, any other
     * non-success status passes Description through, and a malformed body reports the HTTP status
     * code with the parse message.
     */
    @Override
    public void sendSmsCode(String phoneNum, int type, final InfoCallback<EmptyParams> callback) {
        RequestParams paramsObj = new RequestParams();
        paramsObj.put("phone", phoneNum);
        paramsObj.put("type", type);
        paramsObj.put("mimeType", "json");
        String url = String.format(URL.sendSmsCode, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, paramsObj, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(0, throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.i(TAG, "sendSmsCode onSuccess response--->" + responseString);

                try {
                    JSONObject response = new JSONObject(responseString);
                    int status = response.optInt(STATUS_TAG);
                    String responseMsg = response.optString(RESPONSE_MSG);
                    switch (status) {
                        case Constants.RESULT_SUCCESS:
                            // Success carries no payload, so the callback receives null rather
                            // than an EmptyParams instance.
                            callback.onSuccess(null);
                            break;
                        case 207:
                            callback.onError(status, Utils.getString(R.string.login_this_phone_is_register));
                            break;
                        case 209:
                            callback.onError(status, Utils.getString(R.string.login_this_phone_not_register));
                            break;
                        case 208:
                            callback.onError(status, Utils.getString(R.string.login_phone_not_check_in));
                            break;
                        case 210:
                            callback.onError(status, Utils.getString(R.string.login_phone_is_check_in));
                            break;
                        default:
                            callback.onError(status, responseMsg);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(statusCode, e.getMessage());
                }
            }
        });
    }


    /**
     * Binds a new phone number to userId after the server checks smsCode.
     */
    @Override
    public void changePhone(String userId, final String phone, String smsCode, final InfoCallback<EmptyParams> callback) {
        RequestParams paramsObj = new RequestParams();
        paramsObj.put("userId", userId);
        paramsObj.put("phone", phone);
        paramsObj.put("smsCode", smsCode);
        paramsObj.put("mimeType", "json");
        String url = String.format(URL.changePhone, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, paramsObj, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(0, throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    int status = response.optInt(STATUS_TAG);
                    String responseMsg = response.optString(RESPONSE_MSG);
                    switch (status) {
                        // Only on success is the new number cached in Config, so a reply of 207,
                        // 208 or any other status leaves the stored phone unchanged.
                        case Constants.RESULT_SUCCESS:
                            // Config is updated before the callback so a listener reading the user
                            // phone inside onSuccess already sees the new number.
                            Config.getIns().setUserPhone(phone);
                            callback.onSuccess(null);
                            break;
                        case 207:
                            callback.onError(status, Utils.getString(R.string.login_this_phone_is_binded));
                            break;
                        case 208:
                            callback.onError(status, Utils.getString(R.string.login_phone_sms_code_is_error));
                            break;
                        default:
                            callback.onError(status, responseMsg);
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(statusCode, e.getMessage());
                }
            }
        });
    }

    /**
     * Verifies an SMS code for phoneNum. On success, type 1 returns the result body parsed into
     * SmsCodeInfo, while any other type returns null; status 208 maps to the sms-code-error
     * string.
     */
    @Override
    public void checkSmsCode(String phoneNum, final String smsCode, final int type, final InfoCallback<SmsCodeInfo> callback) {
        RequestParams paramsObj = new RequestParams();
        paramsObj.put("phone", phoneNum);
        paramsObj.put("smsCode", smsCode);
        paramsObj.put("type", type);
        paramsObj.put("mimeType", "json");
        String url = String.format(URL.checkSmsCode, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, paramsObj, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(0, throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    int status = response.optInt(STATUS_TAG);
                    String responseMsg = response.optString(RESPONSE_MSG);
                    // Extracted before the switch even though only the type 1 success path reads
                    // it.
                    JSONObject result = DataParseUtil.getResultBody(response);

                    switch (status) {
                        case Constants.RESULT_SUCCESS:
                            if (type == 1) {
                                SmsCodeInfo smsCodeInfo = DataParseUtil.parseObject(result.toString()
                                        , SmsCodeInfo.class);
                                callback.onSuccess(smsCodeInfo);
                            } else {
                                callback.onSuccess(null);
                            }
                            break;
                        case 208:
                            callback.onError(status, Utils.getString(R.string.login_phone_sms_code_is_error));
                            break;
                        default:
                            callback.onError(status, responseMsg);
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(statusCode, e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the password level data as a PasswordLevel bean, with the same failure and parse
     * handling as getBeforeLogin.
     */
    @Override
    public void getPasswordLevel(final InfoCallback<PasswordLevel> callback) {
        String url = String.format(URL.fetchPasswordLevel, URL.getCommon_url());

        AsyncHttpExecute.getIns().execute(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(0, throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handleResponseClazz(statusCode, responseString, PasswordLevel.class, callback);
            }
        });
    }


    /**
     * Sets a password for phoneNum and logs in with it. The typed password stays local: it is
     * hashed with MD5 for the request and scored against the phone by PasswordLevelUtil. Transport
     * failures give the network_is_error string with both flags false, and any reply is handed to
     * handLoginData.
     */
    @Override
    public void setPasswordAndLogin(String phoneNum, String password, final LoginCallback callback) {
        loginPassword = StringUtils.MD5(password);
        mPhoneNum = phoneNum;
        passwordLevel = PasswordLevelUtil.getIns().computePwLevel(mPhoneNum, password);

        RequestParams paramsObj = new RequestParams();
        paramsObj.put("phone", phoneNum);
        paramsObj.put("password", loginPassword);
        paramsObj.put("passwordLevel", passwordLevel);
        // Every login-type request also sends the server address from Config as loginAddr and the
        // device MAC address as mac.
        paramsObj.put("loginAddr", Config.getIns().getServerAddress());
        paramsObj.put("mac", PhoneUtils.getMACAddress());
        paramsObj.put("mimeType", "json");

        String url = String.format(URL.installPasswordAndLogin, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, paramsObj, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(BaseApplication.getIns().getString(R.string.network_is_error), false,false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handLoginData(responseString, callback);
            }
        });
    }

    /**
     * Logs in with phone, password and captcha text, plus the captcha key saved by the last
     * successful getCaptcha.
     */
    @Override
    public void login(String phoneNum, final String password, String captcha, final LoginCallback callback) {
        //如果已经登陆成功，密码就不用MD5了
        loginPassword = Config.getIns().isAutoLogin() ? password : StringUtils.MD5(password);
        // handLoginData saves loginPassword to Config, so after a manual login Config holds the
        // hash rather than the typed text.
        mPhoneNum = phoneNum;
        //如果已经登陆成功后，密码等级不用重新计算
        passwordLevel = Config.getIns().isAutoLogin() ? Config.getIns().getPasswordLevel() : PasswordLevelUtil.getIns().computePwLevel(mPhoneNum, password);

        RequestParams paramsObj = new RequestParams();
        paramsObj.put("phone", mPhoneNum);
        paramsObj.put("password", loginPassword);
        paramsObj.put("passwordLevel", passwordLevel);
        paramsObj.put("loginAddr", Config.getIns().getServerAddress());
        paramsObj.put("mac", PhoneUtils.getMACAddress());
        paramsObj.put("mimeType", "json");
        // The captcha and captchaKey parameters are sent on every login, including before any
        // captcha was fetched.
        paramsObj.put("captcha", captcha);
        paramsObj.put("captchaKey", mCaptchaKey);

        String url = String.format(URL.loginForC, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, paramsObj, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(BaseApplication.getIns().getString(R.string.network_is_error), false,false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handLoginData(responseString, callback);
            }
        });
    }


    /**
     * Changes the password from oldPassword to newPassword and logs in. Both are MD5-hashed, and
     * the level and loginPassword come from the new password, so a successful reply persists the
     * new credentials.
     */
    @Override
    public void updatePwdAndLogin(String phoneNum, String oldPassword, String newPassword, final LoginCallback callback) {
        String oldPasswordMD5 = StringUtils.MD5(oldPassword);
        loginPassword = StringUtils.MD5(newPassword);
        mPhoneNum = phoneNum;
        passwordLevel = PasswordLevelUtil.getIns().computePwLevel(mPhoneNum, newPassword);

        RequestParams paramsObj = new RequestParams();
        paramsObj.put("phone", phoneNum);
        paramsObj.put("oldPassword", oldPasswordMD5);
        paramsObj.put("newPassword", loginPassword);
        paramsObj.put("passwordLevel", passwordLevel);
        paramsObj.put("loginAddr", Config.getIns().getServerAddress());
        paramsObj.put("mac", PhoneUtils.getMACAddress());
        paramsObj.put("mimeType", "json");

        String url = String.format(URL.updatePwdAndLoginForC, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, paramsObj, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(BaseApplication.getIns().getString(R.string.network_is_error), false,false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handLoginData(responseString, callback);
            }
        });
    }


    /**
     * Shared reply handler for the three login requests. It calls onSuccess after writing the
     * session to Config, onModifyPassword for a weak or expired password, or onError with a
     * message and two flags. The first flag is true only for PASSWORD_ERROR. The second is true
     * for CAPTCHA_ERROR, and for PASSWORD_ERROR when the reply carries a non-empty captcha. A
     * JSONException reports its message with both flags false.
     */
    private void handLoginData(String result, final LoginCallback callback) {
        try {
            JSONObject response = new JSONObject(result);
            int status = response.optInt(STATUS_TAG);
            String responseMsg = response.optString(RESPONSE_MSG);
            JSONObject resultObj = DataParseUtil.getResultBody(response);

            switch (status) {
                case Constants.RESULT_SUCCESS:
                    // The login phone, password and password level come from fields set by the
                    // calling method, not from the reply; every other value comes from LoginData.
                    LoginData loginData = DataParseUtil.parseObject(resultObj.toString(), LoginData.class);

                    Config.getIns().setLoginPhone(mPhoneNum);
                    Config.getIns().setPassword(loginPassword);
                    Config.getIns().setUserID(loginData.getUserId());
                    Config.getIns().setPhotourl(loginData.getPhotoUrl());
                    Config.getIns().setIdentityid(loginData.getIdentityId());
                    Config.getIns().setUserPhone(loginData.getPhone());
                    Config.getIns().setSex(loginData.getSex());
                    Config.getIns().setBirthday(loginData.getBirthday());
                    Config.getIns().setRoomaddress(loginData.getRoomAddress());
                    Config.getIns().setName(loginData.getName());
                    Config.getIns().setIdentity(loginData.getIdentity());
                    Config.getIns().setPasswordLevel(passwordLevel);
                    Config.getIns().setqrCodeType(loginData.getQrCodeType());
                    // With auto-login set, later login calls send the stored password without
                    // hashing and reuse the stored level.
                    Config.getIns().setAutoLogin(true);
                    Config.getIns().setSessionID(loginData.getSessionId());

                    // Joins all subsystem codes into one string; e.g. codes "1", "3" and "9" give
                    // "139", which turns the appoint and video intercom flags on and park off. The
                    // checks are substring matches on the joined text. Each flag is written both
                    // ways, so a previous login's value does not linger.
                    String subSystemCodes="";

                    for(int i=0;i<loginData.getVersion().size();i++){
                        subSystemCodes=subSystemCodes+loginData.getVersion().get(i).getSubSystemCode();
                    }
                    if(subSystemCodes.contains("3")){
                        Config.getIns().setShowAppoint(true);
                    }else {
                        Config.getIns().setShowAppoint(false);
                    }

                    if(subSystemCodes.contains("6")){
                        Config.getIns().setShowPark(true);
                    }else{
                        Config.getIns().setShowPark(false);
                    }

                    if(subSystemCodes.contains("9")){
                        Config.getIns().setShowVideoInterCom(true);
                    }else {
                        Config.getIns().setShowVideoInterCom(false);
                    }

                    //有车牌号使用第一辆车的车牌
                    if(loginData.getCardNum()!=null&&loginData.getCardNum().size()>0){
                        // Only the first entry of getCardNum is stored, via String.valueOf. A null
                        // or empty list stores an empty string, so a plate from an earlier login
                        // is cleared.
                        Config.getIns().setCarNums(String.valueOf(loginData.getCardNum().get(0)));
                    }else{
                        Config.getIns().setCarNums("");
                    }


                    // Runs after all Config writes, so listeners see the complete session.
                    callback.onSuccess();
                    break;
                // For a weak or expired password the callback gets the matching message resource,
                // and the userId from the result body is cached as text; optInt yields 0 when the
                // key is absent.
                case Constants.PASSWORD_WEAK:
                    callback.onModifyPassword(R.string.login_pswd_level_low);
                    Config.getIns().setUserID(resultObj.optInt("userId")+"");
                    break;

                case Constants.PASSWORD_OVERDUE:
                    callback.onModifyPassword(R.string.login_pswd_overtime);
                    Config.getIns().setUserID(resultObj.optInt("userId")+"");
                    break;

                case Constants.PASSWORD_ERROR:
                    // A missing or empty result body, or a CaptchaInfo with an empty captcha,
                    // gives the plain password error; only a non-empty captcha also sets the
                    // second flag.
                    if (resultObj==null||StringUtils.isStrEmpty(resultObj.toString())){
                        callback.onError(Utils.getString(R.string.login_password_error), true,false);
                    }else {
                        CaptchaInfo captchaInfo=DataParseUtil.parseObject(resultObj.toString(), CaptchaInfo.class);
                        if (StringUtils.isStrEmpty(captchaInfo.getCaptcha())){
                            callback.onError(Utils.getString(R.string.login_password_error), true,false);
                        }else {
                            callback.onError(Utils.getString(R.string.login_password_error), true,true);
                        }
                    }
                    break;

                case Constants.CAPTCHA_ERROR:
                    callback.onError(Utils.getString(R.string.verify_code_error), false,true);
                    break;

                case Constants.USER_NOTREGISTER_ERROR:
                    callback.onError(Utils.getString(R.string.user_not_register), false,false);
                    break;

                default:
                    callback.onError(responseMsg, false,false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(e.getMessage(), false,false);
        }
    }

    /**
     * Fetches a new captcha. Its captchaKey is saved in mCaptchaKey before the callback, so a
     * login started from onSuccess already sends it.
     */
    @Override
    public void getCaptcha(final InfoCallback<CaptchaInfo> callback) {
        String url = String.format(URL.fetchCaptcha, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(0, throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // TextHttpResponseHandler calls onSuccess for any status below 300, so a 204 reply
                // lands here and is reported as an error with code 204 and the raw body.
                if (200 == statusCode) {
                    try {
                        JSONObject response = new JSONObject(responseString);
                        int status = response.optInt(STATUS_TAG);
                        String responseMsg = response.optString(RESPONSE_MSG);

                        if (status == Constants.RESULT_SUCCESS) {
                            JSONObject result = DataParseUtil.getResultBody(response);
                            CaptchaInfo captchaInfo = DataParseUtil.parseObject(result.toString(), CaptchaInfo.class);
                            mCaptchaKey = captchaInfo.getCaptchaKey();
                            callback.onSuccess(captchaInfo);
                        } else {
                            callback.onError(status, responseMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(statusCode, e.getMessage());
                    }
                } else {
                    callback.onError(statusCode, responseString);
                }
            }
        });

    }

    /**
     * Sets a new password for phoneNum without logging in. The MD5 digest and the computed level
     * are sent, but no field or Config value changes, and success returns null.
     */
    @Override
    public void resetPassword(String phoneNum, String password, final InfoCallback<EmptyParams> callback) {
        RequestParams paramsObj = new RequestParams();
        paramsObj.put("phone", phoneNum);
        paramsObj.put("password", StringUtils.MD5(password));
        paramsObj.put("passwordLevel", PasswordLevelUtil.getIns().computePwLevel(phoneNum, password));
        paramsObj.put("mimeType", "json");

        String url = String.format(URL.installPassword, URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, paramsObj, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(0, throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    int status = response.optInt(STATUS_TAG);
                    String responseMsg = response.optString(RESPONSE_MSG);

                    switch (status) {
                        case Constants.RESULT_SUCCESS:
                            callback.onSuccess(null);
                            break;

                        default:
                            callback.onError(status, responseMsg);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(statusCode, e.getMessage());
                }
            }
        });
    }

    /**
     * Generic parser for replies whose result body maps to one bean class. A non-200 HTTP status
     * reports that code with the raw body, and a non-success Status reports Status and
     * Description. A JSONException reports the HTTP code and the exception message.
     */
    private <T> void handleResponseClazz(int statusCode, String responseString, Class<T> clazz, InfoCallback<T> callback) {
        if (200 == statusCode) {
            try {
                JSONObject response = new JSONObject(responseString);
                int status = response.optInt(STATUS_TAG);
                String responseMsg = response.optString(RESPONSE_MSG);

                if (status == Constants.RESULT_SUCCESS) {
                    JSONObject result = DataParseUtil.getResultBody(response);
                    // A missing result body is replaced by an empty JSON object, so the bean is
                    // parsed from "{}" and callers get an object instead of null.
                    if (null == result) {
                        result = new JSONObject();
                    }
                    T t = DataParseUtil.parseObject(result.toString(), clazz);
                    callback.onSuccess(t);
                } else {
                    callback.onError(status, responseMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(statusCode, e.getMessage());
            }
        } else {
            callback.onError(statusCode, responseString);
        }
    }


}
