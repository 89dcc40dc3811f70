/*
 * Feeds hand-built reply frames straight into a ZonePlusFit made by the default fit manager and
 * checks the fields and broadcasts each frame produces. The last broadcast is read after each
 * frame, and history steps are checked in the data manager's Steps table.
 */
package cn.daltetor.zfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZonePlusProtocolTest {
	private Application app;
	private ZonePlusFit band;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		FitManagerFactory.load(app);
		// The band is created from its class name, so parseData can be called with no radio link.
		band = (ZonePlusFit) FitManagerFactory.defaultFitManager().createDevice("cn.daltetor.zfit.ZonePlusFit");
	}

	/**
	 * Returns whatever was broadcast last, of any action.
	 */
	private Intent lastNotify() {
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		return intents.get(intents.size() - 1);
	}

	@Test
	public void informationAndHeartRateReplies() {
		// The last three bytes come out as firmware version 9, battery state 1 and battery level
		// 77.
		band.parseData(new byte[] {3, 1, 2, 0, 0, 9, 1, 77});
		assertEquals(9, band.firmwareVersion);
		assertEquals(1, band.batteryState);
		assertEquals(77, lastNotify().getIntExtra("battery", 0));

		band.parseData(new byte[] {3, 7, 2, 0, 72});
		band.parseData(new byte[] {3, 7, 2, 0, 64});
		band.parseData(new byte[] {3, 7, 2, 0, 90});
		// Min and max track the extremes across calls: 72, 64 and 90 give 64 and 90, and 150 then
		// raises only the max.
		assertEquals(64, band.minHR);
		assertEquals(90, band.maxHR);
		assertEquals(90, lastNotify().getIntExtra("heartRate", 0));
		band.parseData(new byte[] {3, 7, 2, 0, (byte) 150});
		assertEquals(64, band.minHR);
		assertEquals(150, band.maxHR);
		assertEquals(150, lastNotify().getIntExtra("heartRate", 0));

		// A first byte of 4 instead of 3 is rejected with -1.
		assertEquals(-1, band.parseData(new byte[] {4, 1, 2, 0, 0, 9, 1, 77}));
	}

	@Test
	public void realtimeAndHistoryStepReplies() {
		// Realtime fields are high byte first: 0x04d2 is 1234 steps, 0x0320 is 800 distance and
		// 0x0258 is 600 duration.
		band.parseData(new byte[] {3, 7, 1, 0, 0, 0x04, (byte) 0xd2, 0, 0, 0x03, 0x20, 0, 0, 0, 0x35, 0x02, 0x58});
		assertEquals(1234, band.realSteps);
		assertEquals(800, lastNotify().getIntExtra("distance", 0));
		assertEquals(600, lastNotify().getIntExtra("duration", 0));

		byte[] history = new byte[21];
		history[0] = 3;
		history[1] = 7;
		history[2] = 3;
		// History steps are low byte first: 0xe8, 0x03 is 1000.
		history[5] = (byte) 0xe8;
		history[6] = 0x03;
		band.parseData(history);
		Cursor steps = FitManagerFactory.defaultDataManager().db.rawQuery("SELECT steps FROM Steps", null);
		assertTrue(steps.moveToFirst());
		assertEquals(1000, steps.getInt(0));
	}
}
