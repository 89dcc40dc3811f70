/*
 * Edits one alarm: a new one when the incoming alarmid is 0, otherwise a stored one loaded from
 * the default data manager. onCreate reads the extras into hour, min and alarmSetting, then builds
 * the title bar and time row, then wires seven weekday buttons whose taps add or remove each day's
 * value in alarmSetting. Tapping the time row opens AlarmSettingActivity with request code 6, and
 * its result updates hour and min. The save action in the title bar writes the alarm, syncs it to
 * the watch when one is connected, and closes the screen.
 */
package com.cymelio.freshtime.ui.me.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;

import java.util.Date;

public class MyAlarmSettingActivity extends BaseTitileActivity{
    private RelativeLayout mTimeSetting;
    private RelativeLayout relativeLayoutRepeat;

    private TextView timeText;
    private TextView alarmTagTextView;
    private TextView mSave;
    private TextView mBack;
    /**
     * 0 marks a new alarm; any other value is the id of a stored alarm to update.
     */
    private int alarmid = 0;
    private int hour = 0;
    private int min = 0;
    /**
     * Combined repeat days: each selected day contributes its weekValue mask, and the save action
     * stores the whole value as the alarm mode.
     */
    private int alarmSetting = AlarmUtil.ALARM_OPEN;


    private WeekButton btnSun;
    private WeekButton btnMon;
    private WeekButton btnTue;
    private WeekButton btnWed;
    private WeekButton btnThu;
    private WeekButton btnFri;
    private WeekButton btnSat;
    /**
     * Masks for Sunday through Saturday; index i here matches the same index in weekSelect,
     * weekBtnId and weekBtn.
     */
    private int[] weekValue = {
        AlarmUtil.ALARM_SUNDAY,
        AlarmUtil.ALARM_MONDAY,
        AlarmUtil.ALARM_TUESDAY,
        AlarmUtil.ALARM_WEDNESDAY,
        AlarmUtil.ALARM_THURSDAY,
        AlarmUtil.ALARM_FRIDAY,
        AlarmUtil.ALARM_SATURDAY
    };

    private boolean[] weekSelect = {
            false,
            false,
            false,
            false,
            false,
            false,
            false,
    };
    private int[] weekBtnId = {
            R.id.btn_sun,
            R.id.btn_mon,
            R.id.btn_tue,
            R.id.btn_wed,
            R.id.btn_thu,
            R.id.btn_fri,
            R.id.btn_sat,
    };
    /**
     * Each slot is assigned from findViewById in initWeekBtn before any button is used.
     */
    private WeekButton[] weekBtn = {
            btnSun,
            btnMon,
            btnTue,
            btnWed,
            btnThu,
            btnFri,
            btnSat,
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is assigned before calling super.onCreate, since the views looked up
        // afterwards with findViewById come from this layout.
        layoutResID = R.layout.acitivity_my_alarm_setting;
        super.onCreate(savedInstanceState);
        // Order matters: initView shows hour and min, and initWeekBtn reads alarmSetting, and
        // getIntentData sets all three first.
        getIntentData();
        initView();
        initWeekBtn();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            alarmid = (int) intent.getExtras().get("alarmid");
        }
        // For a new alarm, the repeat mode resets to ALARM_OPEN and the time starts at the current
        // local hour and minute; opening the screen at 07:45 gives hour 7 and min 45.
        if(alarmid == 0) {
            alarmSetting = AlarmUtil.ALARM_OPEN;
            Date date = new Date();
            hour = date.getHours();
            min = date.getMinutes();
        } else{
            // A stored alarm's repeat mode comes from the data manager, while its time comes from
            // the alarmhour and alarmmin extras.
            alarmSetting = FitManagerFactory.defaultDataManager().getAlarmMode(alarmid);
            hour = (int) intent.getExtras().get("alarmhour");
            min = (int) intent.getExtras().get("alarmmin");
        }
    }

    private void initView() {
        setTitle(getString(R.string.alarm_text));
        setTitileBarColor(R.color.colorWithe);
        setRightText(getString(R.string.alarm_save_text));
        setRightTextColor(R.color.colorBlack);
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New alarms go through addAlarm with the fixed label "alarm" and the enabled flag
                // true; stored ones keep their id and only have time and repeat mode replaced.
                if(alarmid == 0) {
                    FitManagerFactory.defaultDataManager().addAlarm(0, 0, hour, min, true, "alarm", alarmSetting);
                }else {
                    FitManagerFactory.defaultDataManager().updateAlarm(alarmid, hour, min, alarmSetting);
                }
                // The watch copy is pushed only while a device is connected; otherwise the change
                // stays in the local data manager.
                if (com.belvovan.uikidata.datamanager.FitManagerFactory.defaultFitManager().getCurrentUikiDevice() != null) {
                    FitManagerFactory.defaultDataManager().syncAlarm();
                }

                finish();
            }
        });


        mTimeSetting = (RelativeLayout) findViewById(R.id.alarm_setting_ry);
        mTimeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyAlarmSettingActivity.this, AlarmSettingActivity.class);
                intent.putExtra("alarmhour", hour);
                intent.putExtra("alarmmin", min);
                intent.putExtra("alarmid", alarmid);
                // Sends the current time and id to the picker under request code 6;
                // onActivityResult reads its reply.
                MyAlarmSettingActivity.this.startActivityForResult(intent, 6);
            }
        });
        timeText = (TextView) findViewById(R.id.alarm_time);
        String timeStr;
        // A new alarm shows the current hour and minute (set in getIntentData); an existing one
        // shows its stored hour and minute.
        timeStr = DateTools.timeTextUnSec(hour, min);
        timeText.setText(timeStr);

    }


    private void initWeekBtn() {
        for (int i = 0; i < weekBtnId.length; i++) {
            final int j = i;
            weekBtn[i] = (WeekButton) findViewById(weekBtnId[i]);
            // A day shows as checked only when all of its mask bits are set in alarmSetting; with
            // a mask of 2 and alarmSetting 3, 3 & 2 = 2 matches, while alarmSetting 1 gives 0 and
            // does not.
            int ss = weekValue[i] & alarmSetting;
            if(ss == weekValue[i]) {
                weekBtn[i].setButtonCheck(true);
            } else {
                weekBtn[i].setButtonCheck(false);
            }
            // Called after setButtonCheck, so the colours match the loaded state and the click
            // handler is registered.
            weekBtn[i].initView();
            weekBtn[i].setWeekOnClickListener(new WeekButton.WeekOnClickListener() {
                @Override
                public void onResult(View view) {
                    Log.d("wei", "llllllll:"+ j + " " + ((WeekButton)view).isCheck());
                    // The button flips its own flag before calling back, so isCheck already
                    // returns the new state; adding or subtracting the mask keeps alarmSetting in
                    // step as long as each toggle matches that day's previous state.
                    if(((WeekButton)view).isCheck()) {
                        alarmSetting = alarmSetting + weekValue[j];
                    }else {
                        alarmSetting = alarmSetting - weekValue[j];
                    }

                }
            });

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("wei", "sssssssssssssssss onActivityResult:" + requestCode + " " + resultCode);
        // Only result code 5 carries a chosen time; any other result, such as backing out, leaves
        // hour and min unchanged. A missing extra falls back to 0.
        if (resultCode == 5) {
            Log.d("wei", data.getIntExtra("alarmhour", 0) + " " + data.getIntExtra("alarmmin", 0));
            hour = data.getIntExtra("alarmhour", 0);
            min = data.getIntExtra("alarmmin", 0);
            String timeStr = DateTools.timeTextUnSec(hour, min);
            timeText.setText(timeStr);
        }
    }
    /**
     * Builds the names of every day whose mask shares any bit with code, in Sunday-to-Saturday
     * order, each followed by a space; a code of 0 yields an empty string.
     */
    private String getAlarmTagText(int code) {
        String[] week = {
                getString(R.string.alarm_sunday),
                getString(R.string.alarm_monday),
                getString(R.string.alarm_tuesday),
                getString(R.string.alarm_wednesday),
                getString(R.string.alarm_thursday),
                getString(R.string.alarm_friday),
                getString(R.string.alarm_saturday)
        };
        String st = "";
        for (int i = 0; i < 7; i++) {
            int ss = weekValue[i] & code;
            if (ss != 0) {
                st = st + week[i] + " ";
            }
        }

        return st;
    }
}
