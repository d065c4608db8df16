/*
 * Holds one local defence area's settings: its number, detector and alarm kinds, entry and exit
 * delays, and an alarm status per scene. The per-scene status lives in a four-slot array indexed
 * by scene ordinal, and the owning indoor device decides which slot is used. The current-status
 * getter reads the device's active scene, while the config getter and the one-argument setter use
 * the scene chosen on the settings screen.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.bean;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;
import cybeza.isms.hikvision.com.zhyjtalklib.IndoorDevice;
import cybeza.isms.hikvision.com.zhyjtalklib.R;

/**
 * 本地防区对象
 * <p>
 * 用于保存防区对象相关信息
 */
public class DefenceArea {
    /**
     * Null until setAlarmType is called; no default is assigned.
     */
    private DeployConstant.ALARM_TYPE mAlarmType;

    private int mDefenceAreaNo = -1;                                          //防区号
    private DeployConstant.DETECTOR_TYPE mDetectorType = DeployConstant.DETECTOR_TYPE.UNKOWN;//防区类型(紧急按钮/门磁/烟雾/红外/气体/水浸/其他)

    /**
     * The slot index is the ConfigConstant.SCENE_TYPE ordinal, so SCENE_SLEEP maps to index 1; all
     * four slots start at 0.
     */
    private int[] mAlarmStatus = new int[]{0, 0, 0, 0};//防区报警状态 0-主动设防，1-自动撤防，2-报警，3-启用 回家/睡眠/外出/自定义

    /**
     * Kept apart from the per-scene array; no method here keeps the two in step.
     */
    private int mDefenceStatus = 1;                                     //防区安防状态 0-主动设防，1-自动撤防，2-报警，3-启用
    /**
     * Delays start at 30 with maxima of 60; the setters store any value as given, without checking
     * it against the maximum.
     */
    private int mInDelayTime = 30;
    private int mInDelayMaxTime = 60;
    private int mOutDelayTime = 30;
    private int mOutDelayMaxTime = 60;

    private IndoorDevice mIndoorDevice=null;

    /**
     * Every scene-based status method needs this device; a null device makes those methods throw
     * NullPointerException.
     */
    public DefenceArea(IndoorDevice device) {
        mIndoorDevice=device;
    }

    public IndoorDevice getIndoorDevice(){
        return mIndoorDevice;
    }

    public int getDefenceAreaNo() {
        return mDefenceAreaNo;
    }

    public void setDefenceAreaNo(int id) {
        mDefenceAreaNo = id;
    }

    /**
     * Looks up a localised string resource for the detector type. UNKOWN, and any constant without
     * a case, falls to the unknown-detector string, while a null type makes the switch throw
     * NullPointerException.
     */
    public String getAreaName() {
        String name=null;
        DeployConstant.DETECTOR_TYPE mType=getDetectorType();
        switch (mType){
            case PANIC_BUTTON:
                name=BaseApplication.getIns().getString(R.string.kPanicButton);
                break;
            case MAGNETIC_CONTACT:
                name=BaseApplication.getIns().getString(R.string.kMagneticContact);
                break;
            case SMOKE_DETECTOR:
                name=BaseApplication.getIns().getString(R.string.kSmokeDetector);
                break;
            case ACTIVE_INFRARED_DETECTOR:
                name=BaseApplication.getIns().getString(R.string.kActiveInfraredDetector);
                break;
            case PASSIVE_INFRARED_DETECTOR:
                name=BaseApplication.getIns().getString(R.string.kPassiveInfraredDetector);
                break;
            case GAS_DETECTOR:
                name=BaseApplication.getIns().getString(R.string.kGasDetector);
                break;
            case WATER_DETECTOR:
                name=BaseApplication.getIns().getString(R.string.kWaterDetector);
                break;
            case LOCK_DETECTOR:
                name=BaseApplication.getIns().getString(R.string.kSmartLock);
                break;
            default:
                name=BaseApplication.getIns().getString(R.string.kUnkownDetector);
                break;
        }
        return name;
    }

    public DeployConstant.DETECTOR_TYPE getDetectorType() {
        return mDetectorType;
    }

    public void setDetectorType(DeployConstant.DETECTOR_TYPE type) {
        mDetectorType = type;
    }

    public int getCurrentSceneAlarmStatus(){
        ConfigConstant.SCENE_TYPE sceneType=mIndoorDevice.getSceneType();
        return mAlarmStatus[sceneType.ordinal()];
    }

    /**
     * 获取设置界面场景状态
     */
    public int getConfigSceneAlarmStatus(){
        ConfigConstant.SCENE_TYPE sceneType=mIndoorDevice.getDeployConfigSceneType();
        return mAlarmStatus[sceneType.ordinal()];
    }

    /**
     * Writes into the slot of the settings-screen scene. A change made while configuring, say,
     * SCENE_OUTDOOR leaves the active scene's status untouched unless the two scenes are the same.
     */
    public void setAlarmStatus(int status){
        ConfigConstant.SCENE_TYPE sceneType=mIndoorDevice.getDeployConfigSceneType();
        setAlarmStatus(sceneType,status);
    }

    public void setAlarmStatus(ConfigConstant.SCENE_TYPE sceneType,int status) {
        mAlarmStatus[sceneType.ordinal()]=status;
    }

    public int getDefenceStatus() {
        return mDefenceStatus;
    }

    public void setDefenceStatus(int defenceStatus) {
        mDefenceStatus = defenceStatus;
    }

    public DeployConstant.ALARM_TYPE getAlarmType(){
        return mAlarmType;
    }

    public void setAlarmType(DeployConstant.ALARM_TYPE type){
        mAlarmType=type;
    }

    public int getInDelayMaxTime(){
        return mInDelayMaxTime;
    }

    public void setInDelayMaxTime(int time){
        mInDelayMaxTime=time;
    }

    public int getOutDelayMaxTime(){
        return mOutDelayMaxTime;
    }

    public void setOutDelayMaxTime(int time){
        mOutDelayMaxTime=time;
    }

    public int getInDelayTime(){
        return mInDelayTime;
    }

    public void setInDelayTime(int time){
        mInDelayTime=time;
    }

    public int getOutDelayTime(){
        return mOutDelayTime;
    }

    public void setOutDelayTime(int time){
        mOutDelayTime=time;
    }

}
