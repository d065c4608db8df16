/*
 * Shows the login screen by setting a LoginView as the whole content. When the EZOpenSDK instance
 * is missing or its access token is empty, it asks HttpBusiness for account data. On a "200"
 * status, the JSON "Params" is parsed into EzvizAcount. Its app key initialises TALKSDK and is
 * stored in Config, and its token, if present, is handed to TALKSDK. A failed request is only
 * logged.
 */
package zhy.petrel.hikvision.com.lib_login.login;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.videogo.openapi.EZOpenSDK;

import org.json.JSONException;
import org.json.JSONObject;

import zhy.petrel.hikvision.com.lib_common.asynchttp.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.bean.EzvizAcount;
import zhy.petrel.hikvision.com.lib_common.bussiness.HttpBusiness;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;
import zhy.petrel.hikvision.com.lib_login.BaseActivity;

import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;

@Route(path = "/login/login")
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginView loginView = new LoginView(this);
        setContentView(loginView);

        // Short-circuit evaluation means the token is only read when an instance exists. A token
        // that is already set skips the request entirely.
        if (EZOpenSDK.getInstance() == null || StringUtils.isEmpty(EZOpenSDK.getInstance().getEZAccessToken().getAccessToken())) {
            HttpBusiness.getInstance().getEzvizToken(new NetCallBack() {
                @Override
                protected void onFailure(int errorCode, Throwable throwable) {
                    Log.d("-------------", "-----------------" + errorCode);
                }

                @Override
                protected void onSuccess(JSONObject result) {
                    try {
                        String status = result.getString("Status");
                        result.getString("Description");

                        // Any other status is ignored without feedback, so the SDK stays
                        // uninitialised and the login form still works.
                        if (status.equals("200")) {
                            EzvizAcount ezvizAcount = JSON.parseObject(result.getString("Params"), EzvizAcount.class);
                            TALKSDK.getInstance().initTALKSDK(ezvizAcount.getAppKey());
                            Config.getIns().setAppkey(ezvizAcount.getAppKey());

                            // The response may carry no token. In that case TALKSDK keeps the app
                            // key but gets no access token.
                            if (ezvizAcount.getToken() != null) {
                                TALKSDK.getInstance().setEzAccessToken(ezvizAcount.getToken().getAccessToken());
                            }
                        }
                    } catch (JSONException e) {
                        // A missing "Status", "Description" or "Params" key throws and ends up
                        // here. It is only printed.
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
