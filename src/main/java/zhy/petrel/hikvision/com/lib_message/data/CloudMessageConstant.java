/*
 * Holds the integer code for each alarm kind as a public static constant, each labelled with a
 * Chinese comment naming the alarm.
 */
package zhy.petrel.hikvision.com.lib_message.data;

/**
 * 消息常量
 */
public class CloudMessageConstant {

    public static final int ALARM_BODY_FELL    = 10000;   //跌倒
    public static final int ALARM_REMOTE_CONTROL    = 10001;   //遥控器
    public static final int ALARM_MOTION_DETECTION   = 10002; //移动侦测
    public static final int ALARM_BABY_CRY   = 10003;   //宝宝啼哭
    public static final int ALARM_DOOR   = 10004;       //门磁
    public static final int ALARM_SMOKE   = 10005;    //烟感
    public static final int ALARM_GAS   = 10006;         //燃气
    /**
     * The codes are not contiguous: 10007 is skipped before this one and 10011 to 10015 before
     * ALARM_DOORBELL, so a loop from the lowest to the highest value would reach codes with no
     * constant.
     */
    public static final int ALARM_WATER    = 10008;         //水感
    public static final int ALARM_URGENT_BUTTON = 10009;    //紧急按钮
    public static final int ALARM_BODY    = 10010;         //人体感应
    public static final int ALARM_DOORBELL    = 10016;         //门铃

}
