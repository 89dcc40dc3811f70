package com.cymelio.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import cn.daltetor.ble.BleDevice;
import cn.daltetor.ble.ota.OTAUpgradeFile;
import cn.daltetor.ble.ota.UikiUpgradeFile11;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.smartfit.SmartFitManager;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Replies of the classic watch, in the 55 AA LEN TYPE SUB ... SUM layout, through UikiWatch.parseData. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UikiBleProtocolTest {
	private Application app;
	private SmartFitManager manager;
	private UikiWatch watch;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		FitManagerFactory.load(app);
		manager = FitManagerFactory.defaultFitManager();
		watch = (UikiWatch) manager.createDevice("com.cymelio.watch.UikiWatch");
	}

	/** A reply frame: the length counts type, subtype and options; the sum covers them too. */
	static byte[] frame(int type, int sub, int... opts) {
		byte[] f = new byte[opts.length + 6];
		f[0] = 0x55;
		f[1] = (byte) 0xaa;
		f[2] = (byte) (opts.length + 2);
		f[3] = (byte) type;
		f[4] = (byte) sub;
		int sum = type + sub;
		for (int i = 0; i < opts.length; i++) {
			f[5 + i] = (byte) opts[i];
			sum += opts[i];
		}
		f[f.length - 1] = (byte) sum;
		return f;
	}

	static byte[] join(byte[]... frames) {
		int n = 0;
		for (byte[] f : frames) n += f.length;
		byte[] all = new byte[n];
		n = 0;
		for (byte[] f : frames) {
			System.arraycopy(f, 0, all, n, f.length);
			n += f.length;
		}
		return all;
	}

	private Intent lastBroadcast(String action, String notify) {
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		for (int i = intents.size() - 1; i >= 0; i--) {
			Intent intent = intents.get(i);
			if (action.equals(intent.getAction()) && (notify == null || notify.equals(intent.getStringExtra("notify")))) {
				return intent;
			}
		}
		return null;
	}

	private Intent lastNotify(String notify) {
		return lastBroadcast(BleDevice.ACTION_BLE_DEVICE_NOTIFY, notify);
	}

	@Test
	public void batteryVersionAndSerialInOneNotificationFillTheWatch() {
		watch.parseData(join(frame(5, 4, 87, BleDevice.BATTERY_IS_CHARGING),
				frame(8, 1, 3, 1, 2, 7),
				frame(7, 2, 0x01, 0x23, 0x45, 0x67, 0x89, 0xab, 0xcd, 0xef)));

		assertEquals(87, watch.batteryLevel);
		assertTrue(watch.isCharging());
		assertFalse(watch.isLowBattery());
		assertEquals(87, lastNotify("battery").getIntExtra("battery", 0));
		assertEquals(3, watch.firmwareVersion);
		assertEquals(7, watch.versionCode3);
		assertEquals(3, lastNotify("version").getIntExtra("firmware", 0));
		assertEquals("0123456789ABCDEF", watch.serialNumber);
		assertEquals("0123456789ABCDEF", lastNotify("address").getStringExtra("serial"));
	}

	@Test
	public void badChecksumSkipsOnlyThatFrame() {
		byte[] bad = frame(5, 4, 50, 0);
		bad[bad.length - 1]++;
		watch.parseData(join(bad, frame(2, 6, 0x10, 0x27, 0, 0)));

		assertNull(lastNotify("battery"));
		assertEquals(0, watch.batteryLevel);
		assertEquals(10000, watch.sportTarget);
		assertEquals(10000, lastNotify("target").getIntExtra("target", 0));
	}

	@Test
	public void clickModuleAndPwmReplies() {
		watch.parseData(join(frame(5, 2, 2), frame(5, 6, 0x05),
				frame(7, 5, 0xe8, 0x03, 0xf4, 0x01, 0x64, 0x00, 0x32, 0x00)));

		assertEquals(2, lastNotify("click").getByteExtra("click", (byte) 0));
		assertEquals(5, watch.moduleStatus);
		assertEquals(1000, watch.mainPeriod);
		assertEquals(500, watch.mainOntime);
		assertEquals(100, watch.subPeriod);
		assertEquals(50, watch.subOntime);
		assertEquals(1000, lastNotify("pwm").getIntExtra("mainPeriod", 0));
	}

	@Test
	public void bindAndUnbindRepliesAreBroadcast() {
		watch.parseData(frame(1, 1, 1));
		Intent bind = lastBroadcast(BleDevice.ACTION_BLE_DEVICE_BIND, null);
		assertTrue(bind.getBooleanExtra("isBind", false));

		watch.parseData(frame(1, 3, 1));
		Intent unbind = lastBroadcast(BleDevice.ACTION_BLE_DEVICE_BIND, null);
		assertFalse(unbind.getBooleanExtra("isBind", true));
		assertEquals(2, unbind.getIntExtra("code", 0));

		watch.parseData(frame(1, 1, 2));
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void realtimeStepsAddBaseStepsAndNeverGoDown() {
		manager.baseSteps = 100;
		watch.parseData(frame(2, 1, 0xe8, 0x03, 0, 0x7f));

		assertEquals(1100, watch.realSteps);
		Intent steps = lastNotify("steps");
		assertEquals(1100, steps.getIntExtra("steps", 0));
		assertEquals(watch.distance(1100), steps.getIntExtra("distance", -1));

		watch.parseData(frame(2, 1, 0x10, 0, 0, 0));
		assertEquals(1100, watch.realSteps);
	}

	@Test
	public void historyStepAndSleepRecordsReachFitDb() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR_OF_DAY, -3);
		int month = cal.get(Calendar.MONTH) + 1, day = cal.get(Calendar.DAY_OF_MONTH), hour = cal.get(Calendar.HOUR_OF_DAY);
		watch.isSyncing = true;
		watch.parseData(frame(2, 5, 1, month, day, hour, 0, 30, 0x34, 0x12, 0, 0));
		watch.parseData(frame(2, 5, 3, month, day, hour, 0, 0xe0, month, day, hour, 40));
		watch.parseData(frame(2, 4, 0));

		Cursor steps = FitManagerFactory.defaultDataManager().db.rawQuery("SELECT steps, duration FROM Steps", null);
		assertTrue(steps.moveToFirst());
		assertEquals(0x1234, steps.getInt(0));
		assertEquals(30, steps.getInt(1));
		Cursor sleep = FitManagerFactory.defaultDataManager().db.rawQuery("SELECT sleepDuration, sleepState FROM SleepData", null);
		assertTrue(sleep.moveToFirst());
		assertEquals(40 * 60, sleep.getInt(0));
		assertEquals(-32, sleep.getInt(1));
		// the sync-finished frame ends the sync
		assertFalse(watch.isSyncing);
		assertNotNull(lastNotify("sync"));
	}

	@Test
	public void walkRunRecordReadsRunStepsFromTheirOwnOffset() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR_OF_DAY, -3);
		watch.parseData(frame(2, 5, 6, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), 0, 30, 0xe8, 0x03, 0xc8, 0x00));

		Intent record = lastNotify("walkrun");
		assertEquals(1000, record.getIntExtra("steps", 0));
		assertEquals(200, record.getIntExtra("runSteps", 0));
		assertEquals(watch.distance(200), record.getIntExtra("runDistance", 0));
		assertEquals(watch.calories(200, watch.distance(200)), record.getIntExtra("runCalories", 0));
	}

	@Test
	public void upgradeRepliesWakeTheWaitingUpgrade() throws Exception {
		final UikiUpgradeFile11 file = new UikiUpgradeFile11();
		watch.upgradeFile = file;
		final boolean[] signaled = new boolean[1];
		Thread waiter = new Thread() {
			public void run() {
				signaled[0] = file.waitSignalWithTimeout(5000);
			}
		};
		waiter.start();
		ReentrantLock lock = file.reentrantLock;
		lock.lock();
		try {
			while (!lock.hasWaiters(file.sendCondition)) {
				lock.unlock();
				Thread.sleep(5);
				lock.lock();
			}
		} finally {
			lock.unlock();
		}
		watch.parseData(frame(8, 2, 0, 1));
		waiter.join(5000);

		assertTrue(signaled[0]);
		assertEquals(1, file.exitCode);
		assertEquals(2, file.step);

		watch.parseData(frame(8, 2, 0, OTAUpgradeFile.OTA_UPGRADE_SUCCESS));
		assertEquals(OTAUpgradeFile.OTA_UPGRADE_SUCCESS, file.exitCode);
		assertEquals(OTAUpgradeFile.OTA_STATE_UPGRADE_COMPLETE, file.state);
		assertFalse(file.isUpgrading);
	}

	@Test
	public void protocol12BatteryFlagsGoToBatteryStatus() {
		byte[] packet = UikiBleProtocol12.buildCommand(watch, (byte) 5, (byte) 4, (byte) 0x0f, (byte) 0xf0);
		UikiBleProtocol12.sharedInstance().parsePacket(watch, packet);

		assertEquals(0x0f, watch.batteryLevel);
		assertTrue(watch.isCharging());
		assertTrue(watch.isLowBattery());
	}

	@Test
	public void protocol12AddressReplyWithoutMacReadsConfigAfterTheFlags() {
		UikiBleProtocol12.sharedInstance().parsePacket(watch, UikiBleProtocol12.buildCommand(watch, (byte) 7, (byte) 2, (byte) 2, (byte) 9));

		assertEquals(9, watch.configure);
	}
}
