/*
 * Wraps the profile BleManager for a single watch and registers itself as its own callbacks, so
 * each connection event from the base class comes back here. Each event is then rebroadcast with
 * the saved address. The address has to be set before connect() is called.
 */
package com.belvovan.uikible.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvovan.uikible.ble.profile.BleManager;
import com.belvovan.uikible.ble.profile.BleManagerCallbacks;

/**
 * A watch known by name and address. Its connection events go out as broadcasts
 * "BleDevice.onDeviceConnected", "BleDevice.onServicesDiscovered", "BleDevice.onDeviceReady",
 * "BleDevice.onDeviceDisconnecting" and "BleDevice.onDeviceDisConnected", each with the "address".
 */
public class BleDevice extends BleManager<BleManagerCallbacks> implements BleManagerCallbacks {
    private static final String TAG = "BleDevice";
    private String bleDevicesName;
    private String bleDevicesAddress;

    public BleDevice(Context context) {
        super(context);
        // Passing this makes the object both the manager and the listener whose on* methods below
        // receive its events.
        setGattCallbacks(this);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new BleManagerGattCallback();
    }

    public String getBleDevicesName() {
        return bleDevicesName;
    }

    public void setBleDevicesName(String bleDevicesName) {
        this.bleDevicesName = bleDevicesName;
    }

    public String getBleDevicesAddress() {
        return bleDevicesAddress;
    }

    public void setBleDevicesAddress(String bleDevicesAddress) {
        this.bleDevicesAddress = bleDevicesAddress;
    }

    /**
     * Connects to the device at the saved address.
     */
    public void connect() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // With no adapter or no saved address, connect silently does nothing: no broadcast and no
        // error is sent.
        if (adapter == null || bleDevicesAddress == null) {
            return;
        }
        // getRemoteDevice throws IllegalArgumentException when the saved string is not a valid
        // Bluetooth address.
        connect(adapter.getRemoteDevice(bleDevicesAddress));
    }

    protected void sendDeviceBroadcast(String action) {
        Intent intent = new Intent(action);
        // Receivers tell devices apart by this extra; it is null when no address was set.
        intent.putExtra("address", bleDevicesAddress);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onDeviceConnected() {
        sendDeviceBroadcast("BleDevice.onDeviceConnected");
    }

    @Override
    public void onServicesDiscovered() {
        sendDeviceBroadcast("BleDevice.onServicesDiscovered");
    }

    @Override
    public void onDeviceReady() {
        sendDeviceBroadcast("BleDevice.onDeviceReady");
    }

    @Override
    public void onDeviceDisconnecting() {
        sendDeviceBroadcast("BleDevice.onDeviceDisconnecting");
    }

    @Override
    public void onDeviceDisconnected() {
        // The action is spelled "DisConnected", so receivers must match this exact string.
        sendDeviceBroadcast("BleDevice.onDeviceDisConnected");
    }

    @Override
    public void onError(String message, int errorCode) {
        // Errors are only logged, so broadcast receivers never hear of them.
        Log.d(TAG, "error " + message + " " + errorCode);
    }
}
