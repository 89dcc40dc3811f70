/*
 * Walks through the alarm screens and checks the stored alarm list. The list screen starts an add;
 * MyAlarmSettingActivity takes the weekdays and opens AlarmSettingActivity for the time. The saved
 * alarm is then read back from the data manager and from the list rows. edit is shared with
 * AlarmSyncTest and runs one full edit from a given intent through to save. A mode is the
 * ALARM_OPEN flag combined with one flag for each ticked day.
 */
package com.cymelio.freshtime.ui.me.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.cymelio.freshtime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** Alarms added, edited, toggled and listed through their screens, with the app started as on a phone. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless exactly one alarm is stored, then returns its map of fields.
     */
    private static Map<String, Object> onlyAlarm() {
        List<Map<String, Object>> alarms = FitManagerFactory.defaultDataManager().alarmList();
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    /** Ticks the days, picks the time on AlarmSettingActivity, and saves. */
    static void edit(Intent intent, int[] days, int hour, int min) {
        MyAlarmSettingActivity setting = Robolectric.buildActivity(MyAlarmSettingActivity.class, intent).setup().get();
        // Each click toggles its day, so clicking a day that is already set clears it.
        for (int day : days) {
            setting.findViewById(day).performClick();
        }
        setting.findViewById(R.id.alarm_setting_ry).performClick();
        Intent pick = shadowOf(setting).getNextStartedActivity();
        AlarmSettingActivity picker = Robolectric.buildActivity(AlarmSettingActivity.class, pick).setup().get();
        TimePicker timePicker = (TimePicker) picker.findViewById(R.id.alarm_time_picker);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(min);
        picker.findViewById(R.id.title_right_text).performClick();
        // The picker and the setting screen are built as separate activities, so the picker's
        // result is handed back to the setting screen by hand.
        shadowOf(setting).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The setting screen shows the picked time with two digits each for hours and minutes,
        // e.g. 7 and 30 as "07:30".
        assertEquals(String.format("%02d:%02d", hour, min), text(setting, R.id.alarm_time));
        setting.findViewById(R.id.title_right_text).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void alarmIsAddedListedToggledAndEdited() {
        ActivityController<MyAlarmListActivity> controller = Robolectric.buildActivity(MyAlarmListActivity.class).setup();
        MyAlarmListActivity list = controller.get();
        ListView listView = (ListView) list.findViewById(R.id.list_alarm);
        assertEquals(0, listView.getCount());

        list.findViewById(R.id.title_right_text).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        // The add intent carries alarmid 0.
        assertEquals(0, add.getIntExtra("alarmid", -1));
        MyAlarmSettingActivity fresh = Robolectric.buildActivity(MyAlarmSettingActivity.class, add).setup().get();
        // A fresh alarm shows some time in HH:MM form; its value is not fixed.
        assertTrue(text(fresh, R.id.alarm_time).matches("\\d\\d:\\d\\d"));
        edit(add, new int[]{R.id.btn_mon, R.id.btn_fri}, 7, 30);
        assertEquals("07:30", onlyAlarm().get("time"));
        assertEquals(AlarmUtil.ALARM_OPEN | AlarmUtil.ALARM_MONDAY | AlarmUtil.ALARM_FRIDAY, onlyAlarm().get("mode"));

        // Pausing and resuming the list, then running the looper, makes the new alarm appear as a
        // row.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View row = listView.getChildAt(0);
        assertEquals("07:30", ((TextView) row.findViewById(R.id.alarm_time)).getText().toString());
        assertEquals("Mon Fri ", ((TextView) row.findViewById(R.id.alarm_tag_text)).getText().toString());
        CompoundButton onOff = (CompoundButton) row.findViewById(R.id.switchbutton_alarm);
        assertTrue(onOff.isChecked());
        onOff.performClick();
        // Switching the row off clears ALARM_OPEN and keeps the days.
        assertEquals(AlarmUtil.ALARM_MONDAY | AlarmUtil.ALARM_FRIDAY, onlyAlarm().get("mode"));
        // Scrolled off and back: the row is bound again and shows the stored state.
        listView.getAdapter().getView(0, row, listView);
        assertFalse(onOff.isChecked());

        listView.performItemClick(row, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(7, open.getIntExtra("alarmhour", -1));
        assertEquals(30, open.getIntExtra("alarmmin", -1));
        // The mode was Monday|Friday with ALARM_OPEN off. Clicking Mon clears Monday and clicking
        // Sun adds Sunday, giving Friday|Sunday, and saving does not switch the alarm back on.
        edit(open, new int[]{R.id.btn_mon, R.id.btn_sun}, 8, 5);
        assertEquals("08:05", onlyAlarm().get("time"));
        assertEquals(AlarmUtil.ALARM_FRIDAY | AlarmUtil.ALARM_SUNDAY, onlyAlarm().get("mode"));

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        row = listView.getChildAt(0);
        // Each day label is followed by a space, including the last.
        assertEquals("Fri Sun ", ((TextView) row.findViewById(R.id.alarm_tag_text)).getText().toString());
    }
}
