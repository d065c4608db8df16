/*
 * Describes one floor's map layer: floor id and name, map server URL and layer name.
 * ParkLocationBussiness builds these from the "floors" array and gives the page the one that
 * matches the car's floor, as JSON.
 */
package com.pelnezo.db.bean;

/**
 * 楼层地图服务信息
 */
public class GeoServerInfoCollect {

    private int floorId;
    private String floorName;
    private String geoServerUrl;
    private String layerName;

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

    public String getGeoServerUrl() {
        return geoServerUrl;
    }

    public void setGeoServerUrl(String geoServerUrl) {
        this.geoServerUrl = geoServerUrl;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }
}
