package cn.daltetor.smartfit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import cn.daltetor.ble.BleDevice;
import cn.daltetor.ble.BleManager;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.fitdata.fituser.FitUser;

import com.cymelio.watch.UikiWatch;
import com.uiki.standin.StandInWatch;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** FitManagerFactory.start with the stand-in watch: scan, bind, connect, active, replies, history sync. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInWatchStartTest {

	/**
	 * Condition polled by idleUntil between looper rounds.
	 */
	private interface Check {
		boolean done();
	}

	/** Idles the main looper while the device's timers (real time) run, until check holds. */
	private static void idleUntil(Check check) throws InterruptedException {
		// At most 200 rounds of 50 ms, about ten seconds, so a condition that never holds ends the
		// wait instead of hanging, and the caller's assertions then fail.
		for (int i = 0; i < 200 && !check.done(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more idle runs whatever the last sleep let the device post.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent lastNotify(Application app, String notify) {
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		// Walks backwards so the newest notify of that kind is returned, or null if none was sent.
		for (int i = intents.size() - 1; i >= 0; i--) {
			if (BleDevice.ACTION_BLE_DEVICE_NOTIFY.equals(intents.get(i).getAction())
					&& notify.equals(intents.get(i).getStringExtra("notify"))) {
				return intents.get(i);
			}
		}
		return null;
	}

	private static long count(Application app, String action) {
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
	}

	/** Starts the classic stack, lets it find the stand-in, binds it and waits for the active link. */
	private static UikiWatch bindAndActivate(final Application app, StandInWatch standIn) throws Exception {
		FitManagerFactory.load(app);
		FitUser.currentFitUser.init();
		standIn.advertise(app);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setAddress("00:11:22:33:44:55");

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FitManagerFactory.start(activity);
		// Half a second lets start register its scan callbacks before the advertisement is
		// delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// the legacy LE scan API: the radio hands the advertisement to every registered callback
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
			// The scan record is empty, so the device is known only by its address and rssi.
			callback.onLeScan(adapter.getRemoteDevice(standIn.address), standIn.rssi, new byte[0]);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// After four idle seconds the scan has stopped exactly once.
		assertEquals(1, count(app, BleManager.ACTION_BLE_SCAN_STOP));

		SmartFitManager manager = FitManagerFactory.defaultFitManager();
		final UikiWatch watch = (UikiWatch) manager.findDeviceByMaxRssi();
		assertNotNull(watch);
		manager.bind(watch);
		assertSame(watch, FitManagerFactory.currentFitDevice());
		// Returns only after a battery notify has been broadcast, so callers start from a link
		// that has already carried a reply.
		idleUntil(() -> lastNotify(app, "battery") != null);
		return watch;
	}

	@Test
	public void startScansBindsAndReadsTheWatch() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		StandInWatch standIn = new StandInWatch("UIKI-W1", "AA:BB:CC:DD:EE:01", 0x0101, -50);
		long now = System.currentTimeMillis();
		standIn.addStepRecord(new Date(now - 40 * 60000L), 2345);
		// Sleep from five to two hours ago lasts three hours, which reaches SleepData as 3 * 3600
		// = 10800 seconds with its state 0x20 unchanged.
		standIn.addSleepRecord(new Date(now - 5 * 3600000L), new Date(now - 2 * 3600000L), 0x20);
		final UikiWatch watch = bindAndActivate(app, standIn);

		assertTrue(FitManagerFactory.currentFitDevice().isActive());
		assertEquals(standIn.battery, watch.batteryLevel);
		assertNotNull(shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> BleDevice.ACTION_BLE_DEVICE_ACTIVE.equals(i.getAction())).findFirst().orElse(null));

		watch.bindDevice();
		watch.queryFitVersion();
		idleUntil(() -> lastNotify(app, "version") != null);
		assertEquals(standIn.version[0], watch.firmwareVersion);
		assertEquals(standIn.version[3], watch.versionCode3);
		// bindDevice is reported as a bind broadcast with isBind true.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
				BleDevice.ACTION_BLE_DEVICE_BIND.equals(i.getAction()) && i.getBooleanExtra("isBind", false)));

		watch.startStepOutput();
		watch.startSync(0);
		idleUntil(() -> lastNotify(app, "sync") != null);
		assertEquals(standIn.realtimeSteps(), watch.realSteps);
		Cursor steps = FitManagerFactory.defaultDataManager().db.rawQuery("SELECT steps FROM Steps", null);
		assertTrue(steps.moveToFirst());
		assertEquals(2345, steps.getInt(0));
		Cursor sleep = FitManagerFactory.defaultDataManager().db.rawQuery("SELECT sleepDuration, sleepState FROM SleepData", null);
		assertTrue(sleep.moveToFirst());
		assertEquals(3 * 3600, sleep.getInt(0));
		assertEquals(0x20, sleep.getInt(1));
	}

	@Test
	public void aDroppedLinkIsRebuiltAndAManualDisconnectIsReported() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		StandInWatch standIn = new StandInWatch("UIKI-W1", "AA:BB:CC:DD:EE:01", 0x0101, -50);
		UikiWatch watch = bindAndActivate(app, standIn);
		// The gatts the shadow device opened, in order; the first is the link made during bind.
		List<BluetoothGatt> gatts = shadowOf(watch.getPhyDevice()).getBluetoothGatts();

		// the link drops: the old gatt is closed, the new one gets its services set up and goes active
		shadowOf(gatts.get(0)).notifyDisconnection(standIn.address);
		assertTrue(shadowOf(gatts.get(0)).isClosed());
		// A reconnect shows as a second active broadcast.
		idleUntil(() -> count(app, BleDevice.ACTION_BLE_DEVICE_ACTIVE) == 2);
		assertEquals(2, count(app, BleDevice.ACTION_BLE_DEVICE_ACTIVE));

		// the alarm setter without an index sets alarm 0, as the indexed one does
		standIn.received.clear();
		watch.setClockAlarm(7, 30, 1);
		watch.setClockAlarm(0, 7, 30, 1);
		assertEquals(2, standIn.received.size());
		assertArrayEquals(standIn.received.get(1), standIn.received.get(0));

		// a device reports the disconnect after disconnect() returns
		BluetoothGatt gatt = gatts.get(1);
		BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
		// With the callback detached, the shadow cannot report the disconnect inside disconnect()
		// itself. The saved callback is called afterwards instead, and it must still close the
		// gatt and yield exactly one disconnected broadcast.
		shadowOf(gatt).setGattCallback(null);
		watch.disconnect();
		callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		assertTrue(shadowOf(gatt).isClosed());
		assertEquals(1, count(app, BleDevice.ACTION_BLE_DEVICE_DISCONNECTED));
	}
}
