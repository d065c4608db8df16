/*
 * Indexes the car park's known beacons by a "UUID/major/minor" string, so a scanned beacon can be
 * matched to its floor and map position. setDevices replaces the whole index and find reads it;
 * both lock the store, so a refresh and a lookup never interleave.
 */
package com.pelnezo.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 停车场蓝牙信标：由 uuid、major、minor 查信标所在楼层与位置
 */
public class IBeaconDeviceStore {

    private final Map<String, Device> mDevices = new HashMap<String, Device>();

    public synchronized void setDevices(List<Device> devices) {
        // Old entries are dropped first, so a null list leaves the store empty and find then
        // returns null.
        mDevices.clear();
        if (devices == null) {
            return;
        }
        for (Device device : devices) {
            // When two devices share a key, only the later one is kept.
            mDevices.put(key(device.getUuid(), device.getMajor(), device.getMinor()), device);
        }
    }

    public synchronized Device find(String uuid, int major, int minor) {
        return mDevices.get(key(uuid, major, minor));
    }

    private static String key(String uuid, int major, int minor) {
        // Case is ignored but hyphens are not: uuid "ab-cd" with major 1 and minor 2 gives
        // "AB-CD/1/2", and a null uuid gives "/1/2". Scanned UUIDs are hyphenated, so stored UUIDs
        // must use the same layout.
        return (uuid == null ? "" : uuid.toUpperCase()) + "/" + major + "/" + minor;
    }

    /**
     * 一个信标
     */
    public static class Device {
        private String uuid;
        private int major;
        private int minor;
        private int floorId;
        private double lat;
        private double lng;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public int getMajor() {
            return major;
        }

        public void setMajor(int major) {
            this.major = major;
        }

        public int getMinor() {
            return minor;
        }

        public void setMinor(int minor) {
            this.minor = minor;
        }

        public int getFloorId() {
            return floorId;
        }

        public void setFloorId(int floorId) {
            this.floorId = floorId;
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
}
