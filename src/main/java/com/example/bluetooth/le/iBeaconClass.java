/*
 * Parses one BLE advertisement into a beacon record. fromScanData slides over scanData to find the
 * 0x02 0x15 pair, then reads fixed offsets from that match. It formats the UUID as hyphenated
 * uppercase hex and copies the address and name from the device when one is given.
 */
package com.example.bluetooth.le;

import android.bluetooth.BluetoothDevice;

/**
 * 从 BLE 广播数据中解析 iBeacon
 */
public class iBeaconClass {

    public static class iBeacon {
        public String name;
        public int major;
        public int minor;
        public String proximityUuid;
        public String bluetoothAddress;
        public int txPower;
        public int rssi;
    }

    /**
     * 广播数据中找 iBeacon 前缀 (0x02 0x15)，其后是 16 字节 UUID、major、minor、发射功率；不是 iBeacon 时返回 null
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
        if (scanData == null) {
            return null;
        }
        int start = -1;
        // The bound i + 24 < length keeps every read up to start + 24 inside the array. The pair
        // sits two bytes after start, so the 16 UUID bytes are at start + 4 to start + 19.
        for (int i = 0; i + 24 < scanData.length; i++) {
            if ((scanData[i + 2] & 0xff) == 0x02 && (scanData[i + 3] & 0xff) == 0x15) {
                start = i;
                break;
            }
        }
        if (start < 0) {
            return null;
        }
        iBeacon beacon = new iBeacon();
        // Major and minor are big-endian: bytes 0x01 0x02 give 258.
        beacon.major = ((scanData[start + 20] & 0xff) << 8) + (scanData[start + 21] & 0xff);
        beacon.minor = ((scanData[start + 22] & 0xff) << 8) + (scanData[start + 23] & 0xff);
        beacon.txPower = scanData[start + 24];
        beacon.rssi = rssi;
        StringBuilder uuid = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            uuid.append(String.format("%02X", scanData[start + 4 + i] & 0xff));
            if (i == 3 || i == 5 || i == 7 || i == 9) {
                uuid.append('-');
            }
        }
        beacon.proximityUuid = uuid.toString();
        if (device != null) {
            beacon.bluetoothAddress = device.getAddress();
            beacon.name = device.getName();
        }
        return beacon;
    }
}
