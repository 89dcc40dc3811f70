/*
 * Wraps the platform LE scanner so each caller's ScanCallback gets every result at once, plus
 * batches of the latest result per address on the main thread. Each callback has its own Scan in
 * mScans. startScan creates that Scan and starts its repeating flush; stopScan removes it and
 * cancels both the flush and the platform scan.
 */
package com.belvovan.uikible.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvovan.uikible.ble.profile.BleManager;
import com.belvovan.uikible.ble.scanner.ScanCallback;
import com.belvovan.uikible.ble.scanner.ScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans for watches. Every advertisement goes to onScanResult at once; the latest result of each
 * device seen is also collected and handed to onBatchScanResults every REPORT_DELAY ms while the
 * scan runs. Subclasses pick the device to use in selectCurrentDevices.
 */
public abstract class BleDeviceManager extends BleManager<BleDeviceManagerCallbacks> {
    private static final String TAG = "BleDeviceManager";
    public static final long REPORT_DELAY = 1000;

    private BluetoothLeScanner mScanner;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<ScanCallback, Scan> mScans = new HashMap<ScanCallback, Scan>();

    public BleDeviceManager(Context context) {
        super(context);
    }

    protected abstract ScanResult selectCurrentDevices(List<ScanResult> results);

    /**
     * Gets the LE scanner, switching Bluetooth on when it is off.
     */
    public void initScan() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) {
            return;
        }
        if (!adapter.isEnabled()) {
            // enable() switches Bluetooth on asynchronously, so the scanner fetched below can
            // still be null; startScan then reports failure, and a later call tries again.
            adapter.enable();
        }
        mScanner = adapter.getBluetoothLeScanner();
    }

    public void startScan(ScanCallback callback) {
        if (mScanner == null) {
            initScan();
        }
        // A null scanner is reported as SCAN_FAILED_INTERNAL_ERROR. A callback that is already
        // scanning returns silently, so it never gets two platform scans or two flush loops.
        if (mScanner == null || mScans.containsKey(callback)) {
            if (mScanner == null) {
                callback.onScanFailed(android.bluetooth.le.ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            }
            return;
        }
        Scan scan = new Scan(callback);
        mScans.put(callback, scan);
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // The first flush is posted before the scan starts and then reposts itself, so batches
        // keep coming every REPORT_DELAY ms until stopScan removes it.
        mHandler.postDelayed(scan.flush, REPORT_DELAY);
        // A null filter list matches every device.
        mScanner.startScan(null, settings, scan);
    }

    public void stopScan(ScanCallback callback) {
        Scan scan = mScans.remove(callback);
        if (scan == null) {
            return;
        }
        // Removing the flush first means no further batches reach the caller once it has stopped.
        mHandler.removeCallbacks(scan.flush);
        if (mScanner != null) {
            mScanner.stopScan(scan);
        }
    }

    private class Scan extends android.bluetooth.le.ScanCallback {
        final ScanCallback callback;
        /**
         * A newer result for a known address replaces the old one without changing its place, so
         * each batch lists one result per device in first-seen order.
         */
        final Map<String, ScanResult> seen = new LinkedHashMap<String, ScanResult>();
        final Runnable flush = new Runnable() {
            @Override
            public void run() {
                List<ScanResult> results = new ArrayList<ScanResult>(seen.values());
                // Copying and clearing before delivery puts a device in a batch only if it
                // advertised since the last flush; an empty period sends nothing but keeps the
                // loop running.
                seen.clear();
                mHandler.postDelayed(this, REPORT_DELAY);
                if (!results.isEmpty()) {
                    callback.onBatchScanResults(results);
                }
            }
        };

        Scan(ScanCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            ScanResult scanResult = new ScanResult(result);
            seen.put(result.getDevice().getAddress(), scanResult);
            callback.onScanResult(callbackType, scanResult);
        }

        @Override
        public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
            for (android.bluetooth.le.ScanResult result : results) {
                // Platform batches are not passed on directly; they are merged into seen for the
                // next flush.
                seen.put(result.getDevice().getAddress(), new ScanResult(result));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d(TAG, "scan failed " + errorCode);
            // The Scan stays in mScans after a failure, so stopScan must be called before the same
            // callback can start again.
            callback.onScanFailed(errorCode);
        }
    }
}
