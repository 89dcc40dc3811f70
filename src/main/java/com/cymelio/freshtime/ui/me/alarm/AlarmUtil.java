package com.cymelio.freshtime.ui.me.alarm;

/**
 * Bits of an alarm's mode: one bit per weekday (all seven make 0x7F) and ALARM_OPEN for an alarm
 * that is switched on.
 */
public class AlarmUtil {
    public static final int ALARM_MONDAY = 0x01;
    public static final int ALARM_TUESDAY = 0x02;
    public static final int ALARM_WEDNESDAY = 0x04;
    public static final int ALARM_THURSDAY = 0x08;
    public static final int ALARM_FRIDAY = 0x10;
    public static final int ALARM_SATURDAY = 0x20;
    public static final int ALARM_SUNDAY = 0x40;
    public static final int ALARM_OPEN = 0x80;
}
