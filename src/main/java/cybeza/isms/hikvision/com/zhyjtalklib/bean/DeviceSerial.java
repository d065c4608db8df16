/*
 * Holds one device serial string, set through the constructor or the setter; the no-argument
 * constructor leaves it null.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.bean;

public class DeviceSerial {
    String deviceSerial;

    public DeviceSerial() {
    }

    public DeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }
}
