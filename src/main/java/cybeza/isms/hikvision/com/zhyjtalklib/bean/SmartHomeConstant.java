package cybeza.isms.hikvision.com.zhyjtalklib.bean;

/**
 * 智能家居相关常量类
 *
 */
public class SmartHomeConstant {
    /**
     * HomeEquipment.getDefaultName maps each value to a display name. A new value gets an empty
     * name unless a case is added there.
     */
    public enum EQUIPMENT_TYPE
    {
        //照明
        FLOODLIGHT,//照明灯
        AIR_LIGHT,//氛围灯
        MUSIC_PLAER,//播放器
        WINDOW,//窗
        CURTAIN,//窗帘
        AIR_CONDITIONER,//空调
        GEOTHERMAL_HEATING,//地暖
        TELEVISION,//电视机
        WASHING_MACHINE,//洗衣机
        WATER_HEATER,//热水器
        SOCKET//插座

    }

    public enum ROOM_TYPE
    {
        LIVING_ROOM,
        MASTER_BEDROOM,
        SECOND_BEDROOM,
        BATHROOM,//卫生间
        KITCHEN,//厨房
        STUDY,//书房
        KIDS_ROOM,//儿童房
        GUEST_BEDROOM,//客卧
        CUSTOM_ROOM
    }
}
