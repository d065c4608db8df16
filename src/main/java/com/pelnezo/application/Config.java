/*
 * Stores the parking module's user and found-car values in the private SharedPreferences file
 * "park_conf", reached through the lazily created singleton getIns. Each setter writes one key
 * with apply, so the disk write happens later while reads already see the value. The platform host
 * is kept apart, only in memory, in a static field that only classes in this package can set.
 */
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
    private static final String SELECT_CAR = "select_car";
    private static final String PLATE_NO = "plate_no";
    private static final String IMAGE_PATH = "image_path";
    private static final String FLOOR = "floor";
    private static final String SPACE_NO = "space_no";

    /**
     * 平台地址 host[:port]，由 Initializer 设置
     */
    private static String sMspHost = "";

    /**
     * Created on the first getIns call with BaseApplication's instance as context, so that
     * instance must already exist.
     */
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
        // Every getter returns "" when the key was never written.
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

    public static String getMspHost() {
        return sMspHost;
    }

    /**
     * Package-private, so Initializer sets the host and other packages can only read it.
     */
    static void setMspHost(String mspHost) {
        sMspHost = mspHost;
    }

    /**
     * 页面选中的车辆
     */
    public void setSelectCar(String selectCar) {
        sp.edit().putString(SELECT_CAR, selectCar).apply();
    }

    public String getSelectCar() {
        return sp.getString(SELECT_CAR, "");
    }

    /**
     * 找车的车牌号、车辆图片、楼层、车位号
     */
    public void setPlateNo(String plateNo) {
        // Null becomes "" here; in the other setters putString with null removes the key, so their
        // getters also return "".
        sp.edit().putString(PLATE_NO, plateNo == null ? "" : plateNo).apply();
    }

    public String getPlateNo() {
        return sp.getString(PLATE_NO, "");
    }

    public void setImagePath(String imagePath) {
        sp.edit().putString(IMAGE_PATH, imagePath).apply();
    }

    public String getImagePath() {
        return sp.getString(IMAGE_PATH, "");
    }

    public void setFloor(String floor) {
        sp.edit().putString(FLOOR, floor).apply();
    }

    public String getFloor() {
        return sp.getString(FLOOR, "");
    }

    public void setSpaceNo(String spaceNo) {
        sp.edit().putString(SPACE_NO, spaceNo).apply();
    }

    public String getSpaceNo() {
        return sp.getString(SPACE_NO, "");
    }
}
