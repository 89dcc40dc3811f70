/*
 * Checks the frames pushed to a bound StandInWatch as alarms are saved, switched off and deleted.
 * The watch is bound through the Me tab from app start, and the alarm list is opened from the
 * health tab's alarm icon. After every change the whole saved list is sent: a clear frame, one set
 * frame per alarm by list position, then an exit frame. A second test saves an alarm with no watch
 * bound.
 */
package com.cymelio.freshtime.ui.me.alarm;

import static com.belvovan.uikible.ble.utils.WatchCmds.getCMD_clearAlarm;
import static com.belvovan.uikible.ble.utils.WatchCmds.getCMD_exitAlarmSetting;
import static com.belvovan.uikible.ble.utils.WatchCmds.getCMD_setAlarm;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.belvovan.uikible.watch.UikiWatchManager;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.WatchFromAppStartTest;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;
import com.uiki.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** From the app's start with the stand-in bound through Me, saving, toggling and deleting an alarm push the saved alarms to it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSyncTest {

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the looper, then requires the received frames to match the given ones in count and
     * order; clearing afterwards means each call sees only the frames from the latest change.
     */
    private void assertFrames(StandInWatch standIn, byte[]... frames) {
        idle(100);
        assertEquals(frames.length, standIn.received.size());
        for (int i = 0; i < frames.length; i++) {
            assertArrayEquals(frames[i], standIn.received.get(i));
        }
        standIn.received.clear();
    }

    @Test
    public void savedToggledAndDeletedAlarmsArePushedToTheBoundWatch() throws Exception {
        StandInWatch standIn = new StandInWatch("UIKI Watch", "00:11:22:33:AA:07", 0x0001, -50);
        ActivityController<FreshTimeActivity> main = WatchFromAppStartTest.bindThroughMe(standIn);
        main.get().findViewById(R.id.tab_health).performClick();
        idle(100);
        main.get().findViewById(R.id.icon_alarm).performClick();
        // The intent is taken from the application's queue of started activities.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MyAlarmListActivity> controller = Robolectric.buildActivity(MyAlarmListActivity.class, open).setup();
        Activity list = controller.get();
        idle(100);
        // Frames sent while binding and opening the list are dropped before the first check.
        standIn.received.clear();

        int monday = AlarmUtil.ALARM_OPEN | AlarmUtil.ALARM_MONDAY;
        list.findViewById(R.id.title_right_text).performClick();
        AlarmScreensTest.edit(shadowOf(list).getNextStartedActivity(), new int[]{R.id.btn_mon}, 7, 30);
        assertFrames(standIn, getCMD_clearAlarm(), getCMD_setAlarm(0, monday, 7, 30), getCMD_exitAlarmSetting());
        list.findViewById(R.id.title_right_text).performClick();
        // With no days ticked, the second alarm's mode is ALARM_OPEN alone, and the first alarm is
        // sent again ahead of it at position 0.
        AlarmScreensTest.edit(shadowOf(list).getNextStartedActivity(), new int[0], 21, 5);
        assertFrames(standIn, getCMD_clearAlarm(), getCMD_setAlarm(0, monday, 7, 30),
                getCMD_setAlarm(1, AlarmUtil.ALARM_OPEN, 21, 5), getCMD_exitAlarmSetting());

        controller.pause().resume();
        idle(100);
        // Switching the first row off resends both alarms, with the first now holding Monday only.
        ListView listView = (ListView) list.findViewById(R.id.list_alarm);
        ((CompoundButton) listView.getChildAt(0).findViewById(R.id.switchbutton_alarm)).setChecked(false);
        assertFrames(standIn, getCMD_clearAlarm(), getCMD_setAlarm(0, AlarmUtil.ALARM_MONDAY, 7, 30),
                getCMD_setAlarm(1, AlarmUtil.ALARM_OPEN, 21, 5), getCMD_exitAlarmSetting());

        // A long press asks for confirmation; once it is confirmed, the remaining alarm moves to
        // position 0.
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFrames(standIn, getCMD_clearAlarm(), getCMD_setAlarm(0, AlarmUtil.ALARM_OPEN, 21, 5), getCMD_exitAlarmSetting());
    }

    @Test
    public void withoutAWatchTheAlarmIsSavedAndTheScreenCloses() {
        // alarmid 0 opens the setting screen for a new alarm, which is stored even though no watch
        // is there to receive it.
        Activity setting = Robolectric.buildActivity(MyAlarmSettingActivity.class,
                new Intent().putExtra("alarmid", 0)).setup().get();
        setting.findViewById(R.id.title_right_text).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(1, FitManagerFactory.defaultDataManager().alarmList().size());
    }
}
