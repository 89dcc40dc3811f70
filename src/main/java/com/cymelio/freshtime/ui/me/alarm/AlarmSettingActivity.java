/*
 * Lets the user pick an hour and minute on a 24-hour TimePicker, which starts at the given extras
 * or at 00:00 when they are missing. Tapping save on the title bar returns the chosen time to the
 * caller.
 */
package com.cymelio.freshtime.ui.me.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;

/**
 * Picks an alarm's time. Starts at the "alarmhour" and "alarmmin" extras; saving returns result
 * code 5 with the chosen "alarmhour" and "alarmmin".
 */
public class AlarmSettingActivity extends BaseTitileActivity {
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_alarm_setting;
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.alarm_text));
        setTitileBarColor(R.color.colorWithe);
        setRightText(getString(R.string.alarm_save_text));
        setRightTextColor(R.color.colorBlack);

        Intent intent = getIntent();
        timePicker = (TimePicker) findViewById(R.id.alarm_time_picker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(intent.getIntExtra("alarmhour", 0));
        timePicker.setCurrentMinute(intent.getIntExtra("alarmmin", 0));

        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The Integer from getCurrentHour is cast to int so that putExtra stores an int.
                // An Integer would be stored as a Serializable, and getIntExtra on the other side
                // would find no int and return its default.
                data.putExtra("alarmhour", (int) timePicker.getCurrentHour());
                data.putExtra("alarmmin", (int) timePicker.getCurrentMinute());
                // Callers tell a save from Back by the result code 5, since finishing without
                // setResult leaves RESULT_CANCELED.
                setResult(5, data);
                finish();
            }
        });
    }
}
