/*
 * Adds notifications for raw data received and sent on top of the BLE manager callbacks, plus a
 * characteristic-write event that carries the GATT connection and the characteristic that was
 * written.
 */
package com.belvovan.uikible.watch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.belvovan.uikible.ble.profile.BleManagerCallbacks;

public interface UikiWatchManagerCallback extends BleManagerCallbacks {

	void onDataReceived(byte[] data);

	void onDataSent(byte[] data);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
