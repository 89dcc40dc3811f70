/*
 * Runs one GATT link for a subclass. connect opens the link with the subclass's callback. A
 * connected state report starts service discovery, and discovery takes the write characteristic
 * and turns on notifications. When the notify descriptor write is answered, mReady is set and
 * writeCommand starts accepting frames. Outgoing frames wait in mWriteQueue, so only one
 * characteristic write is pending at a time, and each onCharacteristicWrite sends the next. close
 * runs on a disconnected report, or from disconnect when the link never connected; it drops the
 * handle, empties the queue and tells the callbacks once per connected link.
 */
package com.belvovan.uikible.ble.profile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.LinkedList;
import java.util.UUID;

/**
 * GATT client base: connects, discovers the watch service, enables notifications on the notify
 * characteristic, writes commands one at a time to the write characteristic, reads RSSI and
 * disconnects. Events go to the callbacks set with setGattCallbacks; received and sent bytes to
 * onDataReceived and onDataSent.
 */
public abstract class BleManager<E extends BleManagerCallbacks> {
    private static final String TAG = "BleManager";
    /** The watch's GATT service and characteristics (the same as the stand-in watch and ble_serial.plist). */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    /**
     * The notify characteristic's configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to
     * it makes the watch send notifications.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected Context mContext;
    protected E mCallbacks;
    protected BluetoothGatt mBluetoothGatt;
    /**
     * Set only after discovery has found both characteristics, so it is null before the first
     * successful discovery.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * True from a successful connected report until close.
     */
    private boolean mConnected = false;
    /**
     * Set by onNotificationsEnabled; writeCommand drops every frame while this is false.
     */
    private boolean mReady = false;
    private int mRssi = 0;
    /**
     * Also the lock that guards mWriting, so queueing and completion callbacks see the same state.
     */
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<byte[]>();
    /**
     * True while a write is pending; nextWrite clears it when it finds the queue empty, which ends
     * the send chain.
     */
    private boolean mWriting = false;

    public BleManager(Context context) {
        mContext = context;
    }

    /**
     * The GATT callback that connect hands to the system; null means this manager never connects.
     */
    protected abstract BleManagerGattCallback getGattCallback();

    public void setGattCallbacks(E callbacks) {
        mCallbacks = callbacks;
    }

    protected BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public void connect(BluetoothDevice device) {
        BleManagerGattCallback callback = getGattCallback();
        if (device == null || callback == null) {
            return;
        }
        // Any earlier handle is closed first, so only one GATT client is held at a time.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // Cleared here so frames are refused until the new link has finished discovery and
        // notification setup.
        mReady = false;
        mBluetoothGatt = device.connectGatt(mContext, false, callback);
    }

    public void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        if (mCallbacks != null) {
            mCallbacks.onDeviceDisconnecting();
        }
        // On a live link the stack is asked to disconnect, and close runs later from the
        // disconnected report; otherwise, such as while a connect is still pending, close runs at
        // once.
        if (mConnected) {
            mBluetoothGatt.disconnect();
        } else {
            close();
        }
    }

    private void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // Read before clearing, so onDeviceDisconnected fires only once per connected link; a
        // second close finds false.
        boolean wasConnected = mConnected;
        mConnected = false;
        mReady = false;
        // The queue is emptied under its lock, so frames from an old link never go out on a new
        // one.
        synchronized (mWriteQueue) {
            mWriteQueue.clear();
            mWriting = false;
        }
        if (wasConnected && mCallbacks != null) {
            mCallbacks.onDeviceDisconnected();
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** True once services are found and notifications are on. */
    public boolean isReady() {
        return mReady;
    }

    public boolean readRssi() {
        // False without a connected handle or when the stack refuses the read; the value arrives
        // later through onReadRemoteRssi.
        return mBluetoothGatt != null && mConnected && mBluetoothGatt.readRemoteRssi();
    }

    public int getRssi() {
        // The last successfully read value, or 0 before any read succeeds.
        return mRssi;
    }

    /**
     * Queues a frame for the write characteristic; frames go out one at a time, each after the
     * previous write is confirmed. False when the watch is not ready.
     */
    public boolean writeCommand(byte[] data) {
        // Frames sent before the link is ready are dropped, not kept for later.
        if (!mReady || mWriteCharacteristic == null) {
            Log.d(TAG, "not ready, dropped command");
            return false;
        }
        synchronized (mWriteQueue) {
            // Example: frames A, B and C queued while idle; A goes out at once, while B and C wait
            // and are sent one per onCharacteristicWrite.
            mWriteQueue.add(data);
            if (mWriting) {
                return true;
            }
        }
        nextWrite();
        return true;
    }

    private void nextWrite() {
        byte[] data;
        synchronized (mWriteQueue) {
            // The frame is polled and mWriting set in one locked step, so writeCommand cannot
            // start a second write alongside this one.
            data = mWriteQueue.poll();
            mWriting = data != null;
        }
        // Also stops if close has dropped the handle between queueing and sending.
        if (data == null || mBluetoothGatt == null) {
            return;
        }
        mWriteCharacteristic.setValue(data);
        // A refused write gets no completion callback, so the chain moves on to the next frame
        // here; the refused frame is not retried.
        if (!mBluetoothGatt.writeCharacteristic(mWriteCharacteristic)) {
            Log.d(TAG, "write failed");
            nextWrite();
        }
    }

    protected void onDataReceived(byte[] data) {
    }

    protected void onDataSent(byte[] data) {
    }

    protected void onRssiRead(int rssi) {
    }

    public class BleManagerGattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange " + status + " " + newState);
            // Only a successful connected report counts; a disconnected state closes whatever the
            // status, and other reports are ignored.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                if (mCallbacks != null) {
                    mCallbacks.onDeviceConnected();
                }
                // Discovery starts right after onDeviceConnected; its answer comes in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // Both characteristics must exist; otherwise onError gets the status and the link
            // stays connected but not ready.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null
                    || service.getCharacteristic(WRITE_UUID) == null || service.getCharacteristic(NOTIFY_UUID) == null) {
                if (mCallbacks != null) {
                    mCallbacks.onError("watch service not found", status);
                }
                return;
            }
            mWriteCharacteristic = service.getCharacteristic(WRITE_UUID);
            if (mCallbacks != null) {
                mCallbacks.onServicesDiscovered();
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            // Notifications are turned on locally first; readiness waits for the descriptor
            // write's answer in onDescriptorWrite.
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD_UUID);
            if (descriptor == null) {
                // Without the descriptor there is nothing to write, so the link is reported ready
                // at once.
                onNotificationsEnabled();
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Any status counts here; only writes to the configuration descriptor mark the link
            // ready.
            if (CCCD_UUID.equals(descriptor.getUuid())) {
                onNotificationsEnabled();
            }
        }

        private void onNotificationsEnabled() {
            mReady = true;
            if (mCallbacks != null) {
                mCallbacks.onDeviceReady();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications from other characteristics are ignored.
            if (NOTIFY_UUID.equals(characteristic.getUuid())) {
                onDataReceived(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onDataSent(characteristic.getValue());
            }
            // Called whatever the status, so a failed write does not stall the frames still
            // queued.
            nextWrite();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only successful reads replace the stored value.
                mRssi = rssi;
                onRssiRead(rssi);
            }
        }
    }
}
