/*
 * Adds notifications for the raw bytes received from the watch and sent to it on top of the BLE
 * manager callbacks.
 */
package com.belvovan.uikible.watch;

import com.belvovan.uikible.ble.profile.BleManagerCallbacks;

public interface UikiWatchCallbacks extends BleManagerCallbacks{
    void onDataReceived(byte[] data);
    void onDataSent(byte[] data);
}
