/*
 * Wraps a Hikvision SDK caller struct by reference and reads its fields on each call, so later
 * changes to the struct show through.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.bean;

import com.hikvision.netsdk.NET_DVR_CALLER_INFO;

public class CallerInfo {
    private final NET_DVR_CALLER_INFO mCaller;

    public CallerInfo(NET_DVR_CALLER_INFO caller) {
        mCaller = caller;
    }

    /**
     * Java bytes are signed, so a raw value above 127 reads as negative; for example, 200 comes
     * back as -56.
     */
    public byte getDeviceType() {
        return mCaller.byDevType;
    }

    public byte getZoneNo() {
        return mCaller.byZoneNo;
    }


    public int getBuildingNo() {
        return mCaller.wBuildingNo;
    }

    public byte getUnitNo() {
        return mCaller.byUnitNo;
    }

    public int getFloorNo() {
        return mCaller.wFloorNo;
    }

    public byte getDeviceNo() {
        return mCaller.byDevNo;
    }
}
