package com.cymelio.freshtime.ui.me.alarm;

import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * Views and values of one row of the alarm list.
 */
public class AlarmViewHolder {
    public TextView textViewTime;
    public SwitchButton switchButton;
    public TextView textViewTag;
    public int alarmId;
    public int hour;
    public int min;
}
