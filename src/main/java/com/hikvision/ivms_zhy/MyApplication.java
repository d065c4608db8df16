package com.hikvision.ivms_zhy;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pelnezo.application.Initializer;
import com.hikvision.ivms_zhy.service.UmengNotificationService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.asynchttp.NetCallBack;
import zhy.petrel.hikvision.com.lib_common.bean.EzvizAcount;
import zhy.petrel.hikvision.com.lib_common.bussiness.HttpBusiness;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.CrashHandler;

import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;

public class MyApplication extends BaseAplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initEzvizToken();
        Initializer.initialize(this);
        initUmengPush();
        new CrashHandler(this);
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * 获取萤石云token
     */
    public void initEzvizToken() {
        HttpBusiness.getInstance().getEzvizToken(new NetCallBack() {
            @Override
            protected void onSuccess(JSONObject response) {
                Log.d("MyApplication", "getEzvizToken");
                try {

                    String state = response.getString("Status");
                    response.getString("Description");
                    if (state.equals("200")) {
                        EzvizAcount ezvizAcount = JSON.parseObject(response.getString("Params"), EzvizAcount.class);
                        if (null != ezvizAcount) {
                            TALKSDK.getInstance().initTALKSDK(ezvizAcount.getAppKey());
                            Config.getIns().setAppkey(ezvizAcount.getAppKey());
                            if (null != ezvizAcount.getToken()) {
                                TALKSDK.getInstance().setEzAccessToken(ezvizAcount.getToken().getAccessToken());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(int statusCode, Throwable error) {
                Log.d("MyApplication", "getEzvizToken" + statusCode);
            }
        });
    }

    private void initUmengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(BaseAplication.getIns());
        mPushAgent.setDebugMode(false);
        mPushAgent.onAppStart();
        //注册推送服务，每次调用register方法都会回调该接口
        /**
         * 开启推送并设置注册的回调处理
         * */
        //1为系统默认声音、-1为应用内自定义、0为静音
        mPushAgent.setNotificationPlaySound(1);
        //后台服务实例


        mPushAgent.setPushIntentServiceClass(UmengNotificationService.class);

        PushAgent.getInstance(BaseAplication.getIns()).register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.d("--------------", "------------deviceToken" + deviceToken);
                Config.getIns().setDevicetoken(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }
}
