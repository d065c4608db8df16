/*
 * Pairs the located start position with the route response's Params, kept as JSON text; the whole
 * object is serialized for the map page.
 */
package com.pelnezo.park1_1.bean;

/**
 * 定位结果：起点位置与到车辆的路线，交给地图页面
 */
public class CodeInfo {

    private QrcodeInfo start;
    private String route;

    public QrcodeInfo getStart() {
        return start;
    }

    public void setStart(QrcodeInfo start) {
        this.start = start;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }
}
