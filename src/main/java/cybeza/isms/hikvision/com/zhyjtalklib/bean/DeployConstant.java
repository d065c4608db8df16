/*
 * Declares the detector kinds and alarm kinds a defence area can have, plus the key under which a
 * defence area index is passed.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.bean;

/**
 * 布放类，用于定义和布放相关的常量
 *
 */
public class DeployConstant {
    /**
     * DefenceArea.getAreaName maps every constant except UNKOWN to its own string resource.
     */
    public enum DETECTOR_TYPE
    {
        PANIC_BUTTON,//紧急按钮
        MAGNETIC_CONTACT,//门磁
        SMOKE_DETECTOR,//烟雾探测器
        ACTIVE_INFRARED_DETECTOR,//主动红外探测器
        PASSIVE_INFRARED_DETECTOR,//被动红外探测器
        GAS_DETECTOR,//气感
        WATER_DETECTOR,//水浸
        LOCK_DETECTOR,//智能门锁
        UNKOWN
    }

    public enum ALARM_TYPE{
        INSTANT_ALARM,
        DELAY_ALARM,
        ALL_DAY_ALARM//24小时报警
    }

    public static final String DEFENCE_AREA_INDEX="defence_area_index";

}
