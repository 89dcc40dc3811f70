/*
 * Robolectric tests of BleManager, run without a radio. They cover the device models it loads from
 * its plist, and scan results filtered by device name. They also cover picking the strongest
 * signal, binding and unbinding, and the Bluetooth-enable prompt followed by a scan once the
 * adapter reports it is on. setUp builds a fresh manager on the test application for each test,
 * and the device helper fakes named remote devices.
 */
package cn.daltetor.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleManagerTest {
	private Application app;
	private BleManager manager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		manager = new BleManager(app);
	}

	/**
	 * Gets a remote device for the MAC address and sets its name through the Robolectric shadow,
	 * since the name is what the model check reads.
	 */
	private BluetoothDevice device(String address, String name) {
		BluetoothDevice phy = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(phy).setName(name);
		return phy;
	}

	@Test
	public void loadsTheDeviceModelsFromThePlist() {
		assertEquals(1, manager.serialServices.size());
		HashMap<String, Object> service = manager.serialServices.get(0);
		assertEquals("com.cymelio.watch.UikiWatch", service.get("javaClass"));
		assertEquals("0000fee7-0000-1000-8000-00805f9b34fb", service.get("service"));
		assertEquals("0000fec7-0000-1000-8000-00805f9b34fb", service.get("write_char"));
		assertEquals("0000fec8-0000-1000-8000-00805f9b34fb", service.get("read_char"));
		// The bind RSSI floor and the activity delay come from the same plist as the service
		// entry; -68 and 3000 are the values expected from it.
		assertEquals(-68, manager.mBindMinRssi);
		assertEquals(3000, manager.mBleActiveDelay);
		// Checked both ways: a name that fits the plist model passes and an unrelated one fails.
		assertTrue(manager.isMyDevice("UIKI-W1", (String) service.get("model")));
		assertFalse(manager.isMyDevice("OTHER", (String) service.get("model")));
	}

	@Test
	public void scanKeepsOnlyModelsOfThePlistAndBindPicksTheStrongest() {
		BleDevice weak = manager.addDevice(device("00:11:22:33:44:01", "UIKI-A"), -66);
		BleDevice strong = manager.addDevice(device("00:11:22:33:44:02", "UIKI-B"), -40);
		// A device whose name fails the model check gives null and is not added to bleDevices.
		assertEquals(null, manager.addDevice(device("00:11:22:33:44:03", "PHONE"), -30));
		manager.addDevice(device("00:11:22:33:44:04", "UIKI-C"), -80);

		// Three of the four are kept, including the one at -80, which is below the -68 bind floor,
		// so the floor plays no part in filling the list.
		assertEquals(3, manager.bleDevices.size());
		// Of -66, -40 and -80 the highest is -40, so the strong device is returned as the same
		// object.
		assertSame(strong, manager.findDeviceByMaxRssi());
		assertTrue(weak instanceof BleSerialDevice);

		manager.bind(strong);
		assertTrue(manager.isBind(strong));
		assertSame(strong, manager.currentDevice);
		manager.unbind(strong);
		assertFalse(manager.isBind());
	}

	@Test
	public void startPromptsForBluetoothAndScansOnceItIsOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With the adapter off, startBle only starts the enable prompt and does not begin
		// scanning.
		manager.startBle(activity, 8192);

		Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
		assertFalse(manager.mScanning);

		shadowOf(adapter).setEnabled(true);
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		// The state broadcast is delivered on the main looper, so it must be idled before
		// mScanning can change.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(manager.mScanning);
	}

	@Test
	public void chosenDeviceIsStoredWhereReconnectReadsIt() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager.startBle(activity, 1);
		manager.stopScan();
		manager.addDevice(device("00:11:22:33:44:05", "UIKI-D"), -50);

		// Binding by index into the list must leave both isBind checks true, for any device and
		// for that exact device.
		manager.setCurrentDevice(0, manager.bleDevices);

		assertTrue(manager.isBind());
		assertTrue(manager.isBind(manager.bleDevices.get(0)));
	}
}
