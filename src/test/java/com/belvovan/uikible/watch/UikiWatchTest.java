package com.belvovan.uikible.watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belvovan.uikible.ble.utils.WatchCmds;
import com.uiki.standin.StandInWatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UikiWatchTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The protocol value is set before connect because it shapes the frames sent afterwards; 100
     * ms of idling lets the connection come up.
     */
    private UikiWatch connect(StandInWatch standIn, int watchValue) throws Exception {
        standIn.advertise(app);
        UikiWatch watch = new UikiWatch(app);
        watch.setBluetoothDevice(standIn.address);
        watch.setWatchValue(watchValue);
        watch.connect();
        idle();
        return watch;
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> list = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                list.add(intent);
            }
        }
        return list;
    }

    /**
     * Takes ints so values above 0x7f can be written without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void popAlarmQueryFrameCarriesItsSubCommand() {
        assertArrayEquals(bytes(0xaa, 0x55, 3, 3, 2, 2, 7), WatchCmds.getAlarmPop(2));
    }

    @Test
    public void batteryRequestFrameFollowsProtocolValue() throws Exception {
        int[] companies = {0x0001, 0x8002, 0x8003};
        // Value 0 sends sub-command 4 and values 1 and 2 send 1, and the final byte follows it: 5
        // + 4 = 9 and 5 + 1 = 6.
        byte[][] expected = {bytes(0xaa, 0x55, 2, 5, 4, 9), bytes(0xaa, 0x55, 2, 5, 1, 6), bytes(0xaa, 0x55, 2, 5, 1, 6)};
        for (int value = 0; value < 3; value++) {
            StandInWatch standIn = new StandInWatch("UIKI " + value, "00:11:22:33:55:0" + value, companies[value], -50);
            UikiWatch watch = connect(standIn, value);
            watch.getBattery();
            assertArrayEquals("value " + value, expected[value], standIn.received.get(0));
        }
    }

    @Test
    public void historySyncHandsEachRecordToListenerThenCompletes() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // 08:00 today; the other times are offsets from it, so the sleep runs from 01:00 to 03:00,
        // which is 7200 seconds.
        Date eight = cal.getTime();
        Date half = new Date(eight.getTime() + 30 * 60000L);
        Date sleep = new Date(eight.getTime() - 7 * 3600000L);
        Date wake = new Date(eight.getTime() - 5 * 3600000L);
        StandInWatch standIn = new StandInWatch("UIKI H", "00:11:22:33:66:01", 0x0001, -50);
        standIn.addStepRecord(eight, 70000);
        standIn.addStepRecord(half, 800);
        standIn.addSleepRecord(sleep, wake, 0x40);
        final List<String> records = new ArrayList<String>();
        UikiWatch watch = connect(standIn, 0);
        watch.setDataListener(new UikiWatchDataListener() {
            @Override
            public boolean addStepRecord(Date date, int steps, int distance, int calories, String source) {
                return records.add("steps " + date.getTime() + " " + steps);
            }

            @Override
            public boolean addSleepRecord(Date date, int duration, int state, String source) {
                return records.add("sleep " + date.getTime() + " " + duration + " " + state);
            }
        });

        watch.getHistoryData();
        idle();

        assertEquals(3, records.size());
        assertEquals("steps " + eight.getTime() + " 70000", records.get(0));
        assertEquals("steps " + half.getTime() + " 800", records.get(1));
        assertEquals("sleep " + sleep.getTime() + " 7200 64", records.get(2));
        assertEquals(3, broadcasts("UikiWatch.history.healthdata").size());
        assertEquals(1, broadcasts("UikiWatch.history.complete").size());
        assertEquals(4, standIn.received.size());

        watch.setStepsOutput();
        idle();
        // The realtime count is the day's total, 70000 + 800 = 70800.
        assertEquals(70800, broadcasts("UikiWatch.real.healthdata").get(0).getIntExtra("stepsdata", 0));
    }

    @Test
    public void repliesBecomeInfoBroadcasts() throws Exception {
        StandInWatch standIn = new StandInWatch("UIKI I", "00:11:22:33:77:01", 0x0001, -61);
        UikiWatch watch = connect(standIn, 0);

        watch.getBattery();
        watch.getVersion();
        watch.readRssi();
        idle();

        List<Intent> info = broadcasts("UikiWatch.info");
        // Broadcasts do not follow call order: the rssi reply comes first, then battery, then
        // version.
        assertEquals(3, info.size());
        assertEquals("rssi", info.get(0).getStringExtra("type"));
        assertEquals(-61, info.get(0).getIntExtra("rssi", 0));
        assertEquals(-61, watch.getRssi());
        assertEquals(85, info.get(1).getIntExtra("battery", 0));
        assertEquals("fit_version", info.get(2).getStringExtra("type"));
        assertEquals("1.0.2.7", info.get(2).getStringExtra("version"));
    }

    @Test
    public void frameWithBadSumIsSkippedAndTruncatedTailDropped() {
        UikiWatch watch = new UikiWatch(app);
        // The last byte is the payload sum. The first frame's 5+4+50+0 = 59 does not match its
        // 0x00, so it is skipped. The second frame's 5+4+40+0 = 49 = 0x31 matches. The five
        // trailing bytes hold no complete frame and produce nothing.
        watch.onDataReceived(bytes(0x55, 0xaa, 4, 5, 4, 50, 0, 0x00,
                0x55, 0xaa, 4, 5, 4, 40, 0, 0x31,
                0x55, 0xaa, 4, 5, 4));

        List<Intent> info = broadcasts("UikiWatch.info");
        assertEquals(1, info.size());
        assertEquals(40, info.get(0).getIntExtra("battery", 0));
    }
}
