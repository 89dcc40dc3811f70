package com.belvovan.uikible.ble.profile;

/**
 * Connection events that BleManager reports while it talks to a GATT server.
 */
public interface BleManagerCallbacks {
    void onDeviceConnected();

    void onServicesDiscovered();

    /** Services found and notifications enabled: commands can be written from now on. */
    void onDeviceReady();

    void onDeviceDisconnecting();

    void onDeviceDisconnected();

    void onError(String message, int errorCode);
}
