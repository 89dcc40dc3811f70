/*
 * Finds, binds and tracks one watch over BLE through a single shared manager instance. A scan
 * started by startScan or startScanBind sends batch results to selectCurrentDevices, which picks
 * the strongest nearby device whose name starts with an accepted prefix. The first match stops the
 * scan, builds a UikiWatch from the device address and first manufacturer ID, and connects it.
 * bindDevices saves the address, name and ID through SaveUtil, and getCurrentUikiDevice rebuilds
 * the watch from those saved values when none is held. Bind, unbind and scan start and stop are
 * announced as broadcasts using the action strings declared here.
 */
package com.belvovan.uikible.watch;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.belvovan.uikible.ble.BleDevice;
import com.belvovan.uikible.ble.BleDeviceManager;
import com.belvovan.uikible.ble.BleDeviceManagerCallbacks;
import com.belvovan.uikible.ble.profile.BleManager;
import com.belvovan.uikible.ble.scanner.ScanCallback;
import com.belvovan.uikible.ble.scanner.ScanResult;
import com.belvovan.uikible.ble.utils.SaveUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

public class UikiWatchManager extends BleDeviceManager {
    public final static String TAG = "UikiWatchManager";
    /**
     * Created on the first call to getCurrentUikiWatchManager, so the context of that first caller
     * is the one kept.
     */
    public static UikiWatchManager mUikiWatchManager = null;
    /**
     * Set when a scan finds a device, rebuilt from saved values by getCurrentUikiDevice, and
     * cleared by unBindDevices.
     */
    private UikiWatch currentUikiWatch;
    /**
     * Name prefixes that selectCurrentDevices accepts; matching is case-sensitive, so both
     * spellings of the watch prefix are listed.
     */
    private String uikiPrefix = "UIKI";
    private String watchPrefix = "Watch";
    private String upperWatchPrefix = "WATCH";
    /**
     * Signal floor in dBm that a result must exceed, so -68 is rejected and -67 is accepted.
     */
    private int minRssi = -68;
    public final static String UIKIWATCH_ACTION_BIND = "uikiwatch_action_bind";
    public final static String UIKIWATCH_ACTION_UNBIND = "uikiwatch_action_unbind";
    public final static String UIKIWATCH_ACTION_STARTSCAN = "uikiwatch_action_startscan";
    public final static String UIKIWATCH_ACTION_STOPSCAN = "uikiwatch_action_stopscan";


    /**
     * Set when a batch scan yields a match, cleared by unBindDevices, and read through
     * checkIsFindBind.
     */
    private boolean isFindBind = false;

    /**
     * Receives the history records of every watch this manager makes.
     */
    private UikiWatchDataListener dataListener;

    public void setDataListener(UikiWatchDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public boolean checkIsFindBind() {
        return isFindBind;
    }

    /**
     * Joins the lines of an asset with no separators, since readLine strips line endings; if
     * reading fails, it returns whatever was read so far, possibly an empty string.
     */
    public String getJson(Context mContext, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = mContext.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static UikiWatchManager getCurrentUikiWatchManager(Context mContext) {
        if (mUikiWatchManager == null) {
            mUikiWatchManager = new UikiWatchManager(mContext);
        }
        return mUikiWatchManager;
    }

    public UikiWatchManager(Context context) {
        super(context);
    }

    /**
     * Supplies no GATT callback of its own; connecting is done on the UikiWatch objects this
     * manager creates.
     */
    @Override
    protected BleManager<BleDeviceManagerCallbacks>.BleManagerGattCallback getGattCallback() {
        return null;
    }


    /**
     * The same listener object is passed to every start and stop call, so the listener that was
     * registered is the one removed.
     */
    private UikiWatchScanCallBack mUikiWatchScanCallBack = new UikiWatchScanCallBack() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Single results are only logged; device selection happens when a batch is delivered.
            Log.d(TAG, "onScanResult:"+callbackType + " " + result.getDevice().getName() + " " + result.getDevice() + " " + result.getRssi());

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Null when nothing in the batch qualifies; in that case nothing here stops the scan.
            ScanResult scanResult = selectCurrentDevices(results);
            if(scanResult != null){
                isFindBind = true;
                // Stopping before connecting means later batches cannot replace the chosen watch.
                stopScan();
                //连接手表
                Log.d(TAG, "发现设备 停止扫描:" + scanResult.getDevice().getAddress());
                // The first manufacturer ID is stored as a decimal string, or null when the
                // advertisement has none. bindDevices maps it to a watch value.
                SparseArray<byte[]> msd = scanResult.getScanRecord().getManufacturerSpecificData();
                // For example, a manufacturer ID of 0x8002 becomes the string "32770".
                String md = msd.size() > 0 ? "" + msd.keyAt(0) : null;
                Log.d(TAG,"selectCurrentDevices "+scanResult.getDevice().getName()+" "+scanResult.getDevice().getAddress()+" "+md);

                // The watch gets the shared data listener so its history records reach the same
                // receiver; it is stored as current before connect is called.
                UikiWatch uikiWatch = new UikiWatch(mContext);
                uikiWatch.setWatchMSD(md);
                uikiWatch.setBluetoothDevice(scanResult.getDevice().getAddress());
                uikiWatch.setDataListener(dataListener);
                currentUikiWatch = uikiWatch;
                currentUikiWatch.connect();


            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d(TAG, "onScanFailed");
        }
    };

    /**
     * Each override here only defers to ScanCallback; the field above overrides them again with
     * the actual handling.
     */
    public class UikiWatchScanCallBack extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    }

    /**
     * value saved to preference
     *
     * @param uikiWatch
     */
    public void bindDevices(UikiWatch uikiWatch, UikiWatchConfig uikiWatchConfig) {
        // Builds the record that SaveUtil stores; a null manufacturer ID is stored as the text
        // "null" because of the string concatenation, so it matches neither known ID.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("address", uikiWatch.getBleDevicesAddress());
        data.put("name", uikiWatch.getBleDevicesName());
        data.put("msd", uikiWatch.getWatchMSD() + "");

        // The manufacturer ID 32770 gives watch value 1, 32771 gives 2, and any other value gives
        // 0; getCurrentUikiDevice repeats this mapping for saved data.
        if(data.get("msd").equals("32770")){
            uikiWatch.setWatchValue(1);
        }else if(data.get("msd").equals("32771")){
            uikiWatch.setWatchValue(2);
        }else{
            uikiWatch.setWatchValue(0);
        }
        // The device is saved before the callbacks are set up and before the bind broadcast is
        // sent, so a receiver of the broadcast already sees isBind return true.
        SaveUtil.saveDevicesInfo(mContext, data);
        uikiWatch.initCallBack();
        mContext.sendBroadcast(new Intent(UIKIWATCH_ACTION_BIND));
    }

    /**
     * isBind device
     */
    public boolean isBind() {
        // Reports only whether saved device info exists, not whether a watch is connected.
        return SaveUtil.isExistDeviceInfo(mContext);
    }

    /**
     * UNBIND device value and disconnect device
     *
     * @param uikiWatch
     */
    public void unBindDevices(UikiWatch uikiWatch) {
        // Clears the flag and the saved record, disconnects the given watch when one is passed,
        // and then drops the held watch so the next getCurrentUikiDevice call reads saved data
        // again.
        isFindBind = false;
        SaveUtil.clearDeviceInfo(mContext);
        if (uikiWatch != null) {
            uikiWatch.disconnect();
        }
        Log.d(TAG, "发送解绑广播");
        Intent intent = new Intent(UIKIWATCH_ACTION_UNBIND);
        mContext.sendBroadcast(intent);

        currentUikiWatch = null;
    }

    /**
     * get the current device
     */
    public UikiWatch getCurrentUikiDevice() {
        // Rebuilds only when no watch is held; if the saved name is empty, the held watch stays
        // null and null is returned.
        if (currentUikiWatch == null) {
            HashMap<String, String> data = SaveUtil.getDevicesInfo(mContext);
            if (!data.get("name").equals("")) {
                currentUikiWatch = new UikiWatch(mContext);
                currentUikiWatch.setBleDevicesName(data.get("name"));
                currentUikiWatch.setBleDevicesAddress(data.get("address"));
                currentUikiWatch.setWatchMSD(data.get("msd"));
                currentUikiWatch.setDataListener(dataListener);

                Log.d(TAG,"device is Watch Sport2:"+data.get("msd"));
                // This mirrors the mapping in bindDevices; for example, a saved "32771" gives
                // watch value 2.
                if(data.get("msd").equals("32770")){
                    currentUikiWatch.setWatchValue(1);
                }else if(data.get("msd").equals("32771")){
                    currentUikiWatch.setWatchValue(2);
                }else{
                    currentUikiWatch.setWatchValue(0);
                }
            }
        }
        return currentUikiWatch;
    }

    /**
     * get the current device
     */
    public BleDevice getCurrentBleDevice() {
        // Builds a new BleDevice from the saved name and address on each call, without caching it
        // or reading the manufacturer ID; returns null when the saved name is empty.
        BleDevice device = null;
        HashMap<String, String> data = SaveUtil.getDevicesInfo(mContext);
        if (!data.get("name").equals("")) {
            device = new BleDevice(mContext);
            device.setBleDevicesName(data.get("name"));
            device.setBleDevicesAddress(data.get("address"));
        }
        return device;
    }

    @Override
    protected ScanResult selectCurrentDevices(List<ScanResult> results) {
        // Keeps the strongest qualifying result, and on a tie the earlier result stays because the
        // comparison is strict. For example, matches at -60 and -50 dBm pick -50, while one at -70
        // falls below the floor and is skipped.
        ScanResult scanResult = null;
        for (int i = 0; i < results.size(); i++) {
            String devicesname = results.get(i).getDevice().getName();
            Log.d(TAG, results.get(i).getDevice().getName() + " " + results.get(i).getDevice().getAddress() + " " + results.get(i).getRssi()+" "+results.get(i).getScanRecord().getManufacturerSpecificData());
            boolean isCurrentDevices = false;
            // A device that advertises no name never qualifies.
            if (devicesname != null) {

                if (devicesname.startsWith(uikiPrefix) || devicesname.startsWith(watchPrefix) || devicesname.startsWith(upperWatchPrefix)) {
                    isCurrentDevices = true;
                }
            }
            if (isCurrentDevices && results.get(i).getRssi() > minRssi) {
                if (scanResult == null) {
                    scanResult = results.get(i);
                } else {
                    if (results.get(i).getRssi() > scanResult.getRssi()) {
                        scanResult = results.get(i);
                    }
                }
            }
        }
        return scanResult;
    }

    /**
     * No timed stop is scheduled here; a match in onBatchScanResults or an explicit stopScan call
     * ends the scan.
     */
    public void startScan() {
        startScan(this.mUikiWatchScanCallBack);
        //发起扫描广播
        Intent intent = new Intent(UIKIWATCH_ACTION_STARTSCAN);
        mContext.sendBroadcast(intent);
    }

    /**
     * onBatchScanResults calls this as soon as it finds a match.
     */
    public void stopScan() {
        stopScan(this.mUikiWatchScanCallBack);
        //发起停止扫描广播
        Intent intent = new Intent(UIKIWATCH_ACTION_STOPSCAN);
        mContext.sendBroadcast(intent);
    }

    /**
     * Resets scan state with initScan, then starts scanning and schedules a stop after 3000 ms.
     * The Handler binds to the calling thread's looper, so this method must be called from a
     * thread that has one.
     */
    public void startScanBind() {
        initScan();
        startScan(this.mUikiWatchScanCallBack);
        //发起扫描广播
        Intent intent = new Intent(UIKIWATCH_ACTION_STARTSCAN);
        mContext.sendBroadcast(intent);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This delayed stop runs even if a match has already stopped the scan, so the stop
                // broadcast can be sent twice.
                stopScan(mUikiWatchScanCallBack);
                //发起停止扫描广播
                Intent intent = new Intent(UIKIWATCH_ACTION_STOPSCAN);
                mContext.sendBroadcast(intent);
            }
        }, 3000);

    }

    public void startScanBind(int delay) {
        initScan();
        for (int i = 0; i < delay; i++) {

        }
    }


}
