package com.cymelio.freshtime.ui.me.mysetting;

import android.widget.TextView;

/**
 * Views of one row of the calendar event list.
 */
public class EventHolder {
    public TextView textViewDate;
    public TextView textViewContent;
}
