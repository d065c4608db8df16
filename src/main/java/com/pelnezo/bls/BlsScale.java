/*
 * Holds the two scale factors, distance per degree of longitude and of latitude, through plain
 * getters and setters with no checks.
 */
package com.pelnezo.bls;

/**
 * 地图比例：每度经度、纬度对应的距离
 */
public class BlsScale {

    private double lngScale;
    private double latScale;

    public double getLngScale() {
        return lngScale;
    }

    public void setLngScale(double lngScale) {
        this.lngScale = lngScale;
    }

    public double getLatScale() {
        return latScale;
    }

    public void setLatScale(double latScale) {
        this.latScale = latScale;
    }
}
