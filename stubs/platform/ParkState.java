// Stand-in for the community platform (msp) server; not the vendor's code.
package platform;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车场状态：楼层、车位 (带车位二维码)、蓝牙信标、在场车辆的停放记录、停车账单。
 * 测试可像外界一样停入车辆 (park) 或在平台上付清账单 (setBillPaid)。
 */
public class ParkState {
    @SerializedName("parkId")
    int mParkId;
    @SerializedName("parkName")
    String mParkName = "";
    @SerializedName("floors")
    List<Floor> mFloors = new ArrayList<>();
    @SerializedName("spaces")
    List<Space> mSpaces = new ArrayList<>();
    @SerializedName("beacons")
    List<Beacon> mBeacons = new ArrayList<>();
    @SerializedName("records")
    List<Record> mRecords = new ArrayList<>();
    @SerializedName("bills")
    List<Bill> mBills = new ArrayList<>();

    public synchronized Space findSpace(String spaceSyscode) {
        for (Space s : mSpaces) {
            if (s.spaceSyscode.equals(spaceSyscode)) {
                return s;
            }
        }
        return null;
    }

    public synchronized Space findSpaceByCode(String qrCodeId) {
        for (Space s : mSpaces) {
            if (s.qrCodeId.equals(qrCodeId)) {
                return s;
            }
        }
        return null;
    }

    public synchronized Floor findFloor(int floorId) {
        for (Floor f : mFloors) {
            if (f.floorId == floorId) {
                return f;
            }
        }
        return null;
    }

    public synchronized Record findRecord(String recordSyscode) {
        for (Record r : mRecords) {
            if (r.recordSyscode.equals(recordSyscode)) {
                return r;
            }
        }
        return null;
    }

    public synchronized Record findRecordByPlate(String plateNo) {
        for (Record r : mRecords) {
            if (r.plateNo.equals(plateNo)) {
                return r;
            }
        }
        return null;
    }

    public synchronized Record recordOnSpace(String spaceSyscode) {
        for (Record r : mRecords) {
            if (r.spaceSyscode.equals(spaceSyscode)) {
                return r;
            }
        }
        return null;
    }

    /** 车位号包含 placeNo 的、停着车的车位 */
    public synchronized List<Space> searchOccupied(String placeNo) {
        List<Space> found = new ArrayList<>();
        for (Space s : mSpaces) {
            if (s.spaceNo.toUpperCase().contains(placeNo.toUpperCase()) && recordOnSpace(s.spaceSyscode) != null) {
                found.add(s);
            }
        }
        return found;
    }

    /** 车辆停入车位 */
    public synchronized Record park(String plateNo, String spaceSyscode) {
        Record r = new Record();
        r.recordSyscode = "rec-" + (mRecords.size() + 1) + "-" + spaceSyscode;
        r.plateNo = plateNo;
        r.spaceSyscode = spaceSyscode;
        r.vehicleUrl = "park/vehicle/" + plateNo + ".jpg";
        mRecords.add(r);
        return r;
    }

    public synchronized Bill findBill(String billIndexCode) {
        for (Bill b : mBills) {
            if (b.billIndexCode.equals(billIndexCode)) {
                return b;
            }
        }
        return null;
    }

    public synchronized Bill findBillByPlate(String plateNo) {
        for (Bill b : mBills) {
            if (b.plateNo.equals(plateNo)) {
                return b;
            }
        }
        return null;
    }

    public synchronized void setBillPaid(String billIndexCode, boolean paid) {
        findBill(billIndexCode).paid = paid;
    }

    public synchronized List<Beacon> getBeacons() {
        return new ArrayList<>(mBeacons);
    }

    public synchronized List<Floor> getFloors() {
        return new ArrayList<>(mFloors);
    }

    public static class Floor {
        int floorId;
        String floorName;
        String geoServerUrl;
        String layerName;
        /** 电梯口位置 (换层路线经过) */
        double liftLat;
        double liftLng;
    }

    public static class Space {
        String spaceSyscode;
        String spaceNo;
        int floorId;
        double lat;
        double lng;
        /** 车位上贴的二维码内容 */
        String qrCodeId;

        public String getSpaceSyscode() {
            return spaceSyscode;
        }
    }

    public static class Beacon {
        String uuid;
        int major;
        int minor;
        int floorId;
        double lat;
        double lng;
    }

    public static class Record {
        String recordSyscode;
        String plateNo;
        String spaceSyscode;
        String vehicleUrl;

        public String getRecordSyscode() {
            return recordSyscode;
        }
    }

    public static class Bill {
        String billIndexCode;
        String plateNo;
        String amount;
        String prepayId;
        boolean paid;
    }
}
