package com.belvovan.uikible.ble.scanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

/**
 * One advertisement seen by a scan: the device, its signal strength and its advertised record.
 */
public class ScanResult {
    private final android.bluetooth.le.ScanResult mResult;

    public ScanResult(android.bluetooth.le.ScanResult result) {
        mResult = result;
    }

    public BluetoothDevice getDevice() {
        return mResult.getDevice();
    }

    public int getRssi() {
        return mResult.getRssi();
    }

    public ScanRecord getScanRecord() {
        return mResult.getScanRecord();
    }
}
