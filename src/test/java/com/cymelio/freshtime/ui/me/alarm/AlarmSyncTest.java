package com.cymelio.freshtime.ui.me.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.cymelio.freshtime.R;
import com.cymelio.watch.UikiBleProtocol;
import com.cymelio.watch.UikiWatch;
import com.uiki.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/** Saving, toggling and deleting an alarm pushes the saved alarms to the watch of the classic stack. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSyncTest {

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private byte[] cmd(UikiWatch watch, int type, int sub, int... opts) {
        byte[] b = new byte[opts.length];
        for (int i = 0; i < opts.length; i++) {
            b[i] = (byte) opts[i];
        }
        return UikiBleProtocol.buildCommand(watch, (byte) type, (byte) sub, b);
    }

    private boolean hasFrame(StandInWatch standIn, int type, int sub) {
        for (byte[] f : standIn.received) {
            if (f[3] == type && f[4] == sub) {
                return true;
            }
        }
        return false;
    }

    private void assertFrames(StandInWatch standIn, byte[]... frames) {
        assertEquals(frames.length, standIn.received.size());
        for (int i = 0; i < frames.length; i++) {
            assertArrayEquals(frames[i], standIn.received.get(i));
        }
        standIn.received.clear();
    }

    @Test
    public void savedToggledAndDeletedAlarmsArePushedToTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInWatch standIn = new StandInWatch("UIKI-W1", "AA:BB:CC:DD:EE:07", 0x0101, -50);
        standIn.advertise(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        FitManagerFactory.start(Robolectric.buildActivity(Activity.class).setup().get());
        idle(500);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice(standIn.address), standIn.rssi, new byte[0]);
        }
        idle(4000);
        UikiWatch watch = (UikiWatch) FitManagerFactory.defaultFitManager().findDeviceByMaxRssi();
        FitManagerFactory.defaultFitManager().bind(watch);
        // once active, the stack asks for the battery and then the product id (7, 2)
        for (int i = 0; i < 200 && !hasFrame(standIn, 7, 2); i++) {
            idle(50);
            Thread.sleep(50);
        }
        idle(100);
        standIn.received.clear();

        Activity setting = Robolectric.buildActivity(MyAlarmSettingActivity.class,
                new Intent().putExtra("alarmid", 0)).setup().get();
        setting.findViewById(R.id.title_right_text).performClick();
        assertTrue(setting.isFinishing());
        Map<String, Object> alarm = FitManagerFactory.defaultDataManager().alarmList().get(0);
        int hour = (int) alarm.get("timehour"), min = (int) alarm.get("timemin");
        assertFrames(standIn, cmd(watch, 6, 2), cmd(watch, 6, 1, 0, 128, hour, min), cmd(watch, 6, 3));

        Activity list = Robolectric.buildActivity(MyAlarmListActivity.class).setup().get();
        idle(100);
        ListView listView = (ListView) list.findViewById(R.id.list_alarm);
        ((CompoundButton) listView.getChildAt(0).findViewById(R.id.switchbutton_alarm)).setChecked(false);
        assertFrames(standIn, cmd(watch, 6, 2), cmd(watch, 6, 1, 0, 0, hour, min), cmd(watch, 6, 3));

        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFrames(standIn, cmd(watch, 6, 2), cmd(watch, 6, 3));
    }

    @Test
    public void withoutAWatchTheAlarmIsSavedAndTheScreenCloses() {
        Activity setting = Robolectric.buildActivity(MyAlarmSettingActivity.class,
                new Intent().putExtra("alarmid", 0)).setup().get();
        setting.findViewById(R.id.title_right_text).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(1, FitManagerFactory.defaultDataManager().alarmList().size());
    }
}
