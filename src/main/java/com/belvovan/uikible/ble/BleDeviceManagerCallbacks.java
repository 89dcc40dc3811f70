package com.belvovan.uikible.ble;

import com.belvovan.uikible.ble.profile.BleManagerCallbacks;

/**
 * Callbacks of a BleDeviceManager; the scanning manager reports the same connection events.
 */
public interface BleDeviceManagerCallbacks extends BleManagerCallbacks {
}
