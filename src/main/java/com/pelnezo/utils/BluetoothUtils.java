/*
 * Starts and stops Bluetooth LE scans through the system adapter, and does nothing when there is
 * no adapter or Bluetooth is off.
 */
package com.pelnezo.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * 停车场蓝牙信标扫描
 */
public class BluetoothUtils {

    private final BluetoothAdapter mAdapter;

    public BluetoothUtils(Activity activity) {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager leaves the adapter null, so startLeScan returns false and stopLeScan
        // does nothing.
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    /**
     * 蓝牙已打开时开始扫描，返回是否开始
     */
    @SuppressWarnings("deprecation")
    public boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        if (mAdapter == null || !mAdapter.isEnabled()) {
            return false;
        }
        return mAdapter.startLeScan(callback);
    }

    @SuppressWarnings("deprecation")
    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        // Skipped when Bluetooth is off, using the same check as startLeScan.
        if (mAdapter != null && mAdapter.isEnabled()) {
            mAdapter.stopLeScan(callback);
        }
    }
}
