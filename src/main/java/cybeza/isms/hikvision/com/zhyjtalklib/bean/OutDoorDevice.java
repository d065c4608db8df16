/*
 * Holds the identity of one outdoor unit and the serial of the indoor device it belongs to,
 * through plain setters and getters. Until set, the number reads -1, the name and serial read
 * null, and the type reads 0.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.bean;

public class OutDoorDevice {
    private int mDeviceNo=-1;//设备号
    private int deviceType;//设备类型
    private String mDeviceName=null;//设备名称
    private String mIndoorDeviceSerial=null;//IndoorDeviceSerial

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setIndoorDeviceSerial(String serial){
        mIndoorDeviceSerial=serial;
    }

    public String getIndoorDeviceSerial(){
        return mIndoorDeviceSerial;
    }

    public void setDeviceNo(int deviceNo){
        mDeviceNo=deviceNo;
    }

    public int getDeviceNo(){
        return mDeviceNo;
    }

    public void setDeviceName(String deviceName){
        mDeviceName=deviceName;
    }

    public String getDeviceName(){
        return mDeviceName;
    }
}
