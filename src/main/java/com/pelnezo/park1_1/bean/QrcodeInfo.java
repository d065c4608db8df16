/*
 * Position of a scanned or chosen space: system code, number, floor and map coordinates.
 * LocateReply builds it from the first response's Params, sends floorId, lat and lng to the route
 * search, and reloads the map with spaceSyscode once the route arrives.
 */
package com.pelnezo.park1_1.bean;

/**
 * 车位二维码对应的位置
 */
public class QrcodeInfo {

    private String spaceSyscode;
    private String spaceNo;
    private int floorId;
    private String floorName;
    /**
     * Plain doubles, left at 0 when the response omits them.
     */
    private double lat;
    private double lng;

    public String getSpaceSyscode() {
        return spaceSyscode;
    }

    public void setSpaceSyscode(String spaceSyscode) {
        this.spaceSyscode = spaceSyscode;
    }

    public String getSpaceNo() {
        return spaceNo;
    }

    public void setSpaceNo(String spaceNo) {
        this.spaceNo = spaceNo;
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

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
