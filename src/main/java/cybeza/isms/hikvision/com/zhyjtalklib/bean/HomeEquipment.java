/*
 * Models one smart-home appliance. Its type is fixed at construction, its name starts as a Chinese
 * default chosen from the type and can be replaced, and its on/off flag starts false.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.bean;

public class HomeEquipment {
    private SmartHomeConstant.EQUIPMENT_TYPE mEquipmentType;
    private String mEquipmentName = "";

    private boolean mIsTurnOn;

    public HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE equipmentType) {
        this.mEquipmentType = equipmentType;
        // Must follow the type assignment, because getDefaultName switches on mEquipmentType; a
        // null type makes that switch throw NullPointerException.
        mEquipmentName = getDefaultName();
    }

    public SmartHomeConstant.EQUIPMENT_TYPE getEquipmentType() {
        return mEquipmentType;
    }

    /**
     * Every current EQUIPMENT_TYPE constant has a case, so the empty-string default applies only
     * to a constant added later without one.
     */
    private String getDefaultName() {
        String name = "";
        switch (mEquipmentType) {
            case AIR_CONDITIONER:
                name = "空调";
                break;
            case AIR_LIGHT:
                name = "氛围灯";
                break;
            case CURTAIN:
                name = "窗帘";
                break;
            case FLOODLIGHT:
                name = "照明灯";
                break;
            case GEOTHERMAL_HEATING:
                name = "地暖";
                break;
            case MUSIC_PLAER:
                name = "播放器";
                break;
            case SOCKET:
                name = "插座";
                break;
            case TELEVISION:
                name = "电视机";
                break;
            case WASHING_MACHINE:
                name = "洗衣机";
                break;
            case WATER_HEATER:
                name = "热水器";
                break;
            case WINDOW:
                name = "窗户";
                break;
            default:
                break;
        }
        return name;
    }

    public String getEquipmentName() {
        return mEquipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        // No check is made, so null or empty names are stored as given.
        this.mEquipmentName = equipmentName;
    }

    public boolean isTurnOn() {
        return mIsTurnOn;
    }

    public void setTurnOnStatus(boolean isTurnOn) {
        this.mIsTurnOn = isTurnOn;
    }
}
