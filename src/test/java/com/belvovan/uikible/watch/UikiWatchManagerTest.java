package com.belvovan.uikible.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.belvovan.uikible.ble.utils.SaveUtil;
import com.uiki.standin.StandInWatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UikiWatchManagerTest {
    private Application app;
    private UikiWatchManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The manager is a static singleton, so clearing it gives each test a fresh instance
        // rather than one left bound or scanning by an earlier test.
        UikiWatchManager.mUikiWatchManager = null;
        manager = UikiWatchManager.getCurrentUikiWatchManager(app);
    }

    private void watch(String name, String address, int companyId, int rssi) throws Exception {
        new StandInWatch(name, address, companyId, rssi).advertise(app);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scanBindTakesStrongestWatchAboveLimitAndSavesIt() throws Exception {
        // The strongest of these is rejected by its name and the weakest by its signal, so B at
        // -50 wins over A at -60.
        watch("UIKI A", "00:11:22:33:44:01", 0x0001, -60);
        watch("UIKIWatch B", "00:11:22:33:44:02", 0x8002, -50);
        watch("Phone", "00:11:22:33:44:03", 0x0001, -30);
        watch("UIKI C", "00:11:22:33:44:04", 0x0001, -70);

        manager.startScanBind();
        idle(1000);

        assertTrue(manager.checkIsFindBind());
        UikiWatch found = manager.getCurrentUikiDevice();
        assertEquals("00:11:22:33:44:02", found.getBleDevicesAddress());
        assertTrue(found.isActive());
        assertTrue(sent("BleDevice.onDeviceReady"));

        manager.bindDevices(found, new UikiWatchConfig());
        assertTrue(manager.isBind());
        // Manufacturer id 0x8002 maps to protocol value 1.
        assertEquals(1, found.getWatchValue());
        HashMap<String, String> saved = SaveUtil.getDevicesInfo(app);
        assertEquals("UIKIWatch B", saved.get("name"));
        // The id is saved in decimal: 0x8002 is 32770.
        assertEquals("32770", saved.get("msd"));
        assertTrue(sent(UikiWatchManager.UIKIWATCH_ACTION_BIND));
    }

    @Test
    public void scanBindFindsNothingAtOrBelowLimit() throws Exception {
        // -68 is treated as too weak, and lowercase "uiki" does not match despite its -40, so
        // nothing is taken.
        watch("UIKI A", "00:11:22:33:44:05", 0x0001, -68);
        watch("uiki B", "00:11:22:33:44:06", 0x0001, -40);

        manager.startScanBind();
        // 3.5 s lets the scan run out and send its stop broadcast.
        idle(3500);

        assertFalse(manager.checkIsFindBind());
        assertNull(manager.getCurrentUikiDevice());
        assertTrue(sent(UikiWatchManager.UIKIWATCH_ACTION_STOPSCAN));
    }

    @Test
    public void scanBindTakesAWatchWhoseAdvertisementHasNoManufacturerData() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:08");
        shadowOf(device).setName("UIKI D");
        // A bare advertisement: length 7, AD type 0x09 (complete local name), then the six name
        // bytes, with no manufacturer data.
        byte[] adv = {7, 0x09, 'U', 'I', 'K', 'I', ' ', 'D'};
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, 0));

        manager.startScanBind();
        idle(1000);

        assertTrue(manager.checkIsFindBind());
        manager.bindDevices(manager.getCurrentUikiDevice(), new UikiWatchConfig());
        // Without manufacturer data the protocol value stays 0.
        assertEquals(0, manager.getCurrentUikiDevice().getWatchValue());
    }

    @Test
    public void unbindClearsSavedDeviceAndDisconnects() throws Exception {
        watch("UIKI A", "00:11:22:33:44:07", 0x0001, -50);
        manager.startScanBind();
        idle(1000);
        UikiWatch found = manager.getCurrentUikiDevice();
        manager.bindDevices(found, new UikiWatchConfig());

        // Unbinding clears the saved name to empty, drops the current device and disconnects it.
        manager.unBindDevices(found);

        assertFalse(manager.isBind());
        assertEquals("", SaveUtil.getDevicesInfo(app).get("name"));
        assertNull(manager.getCurrentUikiDevice());
        assertFalse(found.isActive());
        assertTrue(sent("BleDevice.onDeviceDisConnected"));
        assertTrue(sent(UikiWatchManager.UIKIWATCH_ACTION_UNBIND));
    }
}
