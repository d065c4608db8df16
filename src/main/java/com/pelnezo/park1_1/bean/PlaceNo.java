/*
 * One parking space row from a space number search: space number and system code, floor, car park
 * name and vehicle image URL, with unchecked getters and setters.
 */
package com.pelnezo.park1_1.bean;

/**
 * 车位记录
 */
public class PlaceNo {

    private String spaceNo;
    private String spaceSyscode;
    private String floorName;
    private String parkName;
    private String vehicleUrl;

    public String getSpaceNo() {
        return spaceNo;
    }

    public void setSpaceNo(String spaceNo) {
        this.spaceNo = spaceNo;
    }

    public String getSpaceSyscode() {
        return spaceSyscode;
    }

    public void setSpaceSyscode(String spaceSyscode) {
        this.spaceSyscode = spaceSyscode;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getParkName() {
        return parkName;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public String getVehicleUrl() {
        return vehicleUrl;
    }

    public void setVehicleUrl(String vehicleUrl) {
        this.vehicleUrl = vehicleUrl;
    }
}
