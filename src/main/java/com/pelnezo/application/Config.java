package com.pelnezo.application;

import android.content.Context;
import android.content.SharedPreferences;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;

/**
 * 停车模块的配置
 */
public class Config {

    private static final String FILE_NAME = "park_conf";
    private static final String NAME = "name";
    private static final String PERSON_NAME = "person_name";

    private static Config sInstance;

    private final SharedPreferences sp;

    private Config() {
        sp = BaseApplication.getIns().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Config getIns() {
        if (sInstance == null) {
            sInstance = new Config();
        }
        return sInstance;
    }

    /**
     * 用户名(手机号)
     */
    public void setName(String name) {
        sp.edit().putString(NAME, name).apply();
    }

    public String getName() {
        return sp.getString(NAME, "");
    }

    /**
     * 用户姓名
     */
    public void setPersonName(String personName) {
        sp.edit().putString(PERSON_NAME, personName).apply();
    }

    public String getPersonName() {
        return sp.getString(PERSON_NAME, "");
    }
}
