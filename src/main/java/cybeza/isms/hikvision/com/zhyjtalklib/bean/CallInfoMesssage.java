/*
 * Carries the fields of one call notification as a plain mutable bean: each field has a getter and
 * setter that read or write it directly, with no checks or conversion, and a nested DeviceSerial
 * under extras carries the device serial. Until set, the String fields and extras are null and the
 * int fields are 0.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.bean;

public class CallInfoMesssage {
    private String createTime;
    private int callId;
    private int ringType;
    private int channelNo;
    private String ext;
    private String alert;
    /**
     * Holds a DeviceSerial object rather than a bare string, and nothing here creates one, so
     * callers must check it for null before reading its serial.
     */
    private DeviceSerial extras;
    private long t=0;
    private String id;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public int getRingType() {
        return ringType;
    }

    public void setRingType(int ringType) {
        this.ringType = ringType;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public DeviceSerial getExtras() {
        return extras;
    }

    public void setExtras(DeviceSerial extras) {
        this.extras = extras;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
