package com.cymelio.fitdataview.ble;

/**
 * The type of the unused fitBleReceiver fields of the upgrade services, the upgrade screen and
 * HealthFragment; nothing makes one.
 */
public class FitBleReceiver {
}
