package com.belvovan.uikible.ble.scanner;

import java.util.List;

/**
 * Receives scan results from BleDeviceManager: each advertisement as it comes, and the collected
 * results once per report period.
 */
public abstract class ScanCallback {
    public void onScanResult(int callbackType, ScanResult result) {
    }

    public void onBatchScanResults(List<ScanResult> results) {
    }

    public void onScanFailed(int errorCode) {
    }
}
