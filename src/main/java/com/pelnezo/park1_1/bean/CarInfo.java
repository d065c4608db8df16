/*
 * Parking record of a car, parsed from the page's JSON by searchCar, so field names must match the
 * JSON keys.
 */
package com.pelnezo.park1_1.bean;

/**
 * 找车页面传来的车辆停放信息
 */
public class CarInfo {

    private String plateNo;
    /**
     * Sent with every location and route request and placed in the map page URL.
     */
    private String recordSyscode;
    /**
     * Chooses which car park's beacons and floor maps are fetched.
     */
    private int parkId;
    /**
     * Compared with GeoServerInfoCollect floor ids to pick the map layer.
     */
    private int floorId;
    private String floorName;
    private String spaceNo;
    /**
     * Saved by searchCar as the image path in Config.
     */
    private String vehicleUrl;

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getRecordSyscode() {
        return recordSyscode;
    }

    public void setRecordSyscode(String recordSyscode) {
        this.recordSyscode = recordSyscode;
    }

    public int getParkId() {
        return parkId;
    }

    public void setParkId(int parkId) {
        this.parkId = parkId;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getSpaceNo() {
        return spaceNo;
    }

    public void setSpaceNo(String spaceNo) {
        this.spaceNo = spaceNo;
    }

    public String getVehicleUrl() {
        return vehicleUrl;
    }

    public void setVehicleUrl(String vehicleUrl) {
        this.vehicleUrl = vehicleUrl;
    }
}
