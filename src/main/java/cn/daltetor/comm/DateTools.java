package cn.daltetor.comm;

import android.content.Context;

import cn.daltetor.fitdata.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date parsing and formatting shared by the data store and the screens.
 */
public class DateTools {

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", or a date alone ("yyyy-MM-dd") as its midnight.
     * Returns null when the text is neither.
     */
    public static Date StringToDate(String str) {
        if (str == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(str);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String formatDateUnTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatDateTimeUnSec(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    /**
     * Monday of the date's week, same time of day, as a new Date.
     */
    public static Date getFirstDayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_WEEK);
        c.add(Calendar.DATE, day == Calendar.SUNDAY ? -6 : Calendar.MONDAY - day);
        return c.getTime();
    }

    /**
     * Sunday of the date's week (weeks run Monday to Sunday), same time of day, as a new Date.
     */
    public static Date getLastDayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getFirstDayOfWeek(date));
        c.add(Calendar.DATE, 6);
        return c.getTime();
    }

    /**
     * The weekday's name from the fitdata_* strings.
     */
    public static String getWeekOfDate(Date date, Context context) {
        int[] names = {R.string.fitdata_sunday, R.string.fitdata_monday, R.string.fitdata_tuesday,
                R.string.fitdata_wednesday, R.string.fitdata_thursday, R.string.fitdata_friday,
                R.string.fitdata_saturday};
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return context.getResources().getString(names[c.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /**
     * The same day at 00:00:00, as a new Date.
     */
    public static Date initDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * A number of seconds as "HH:mm" (hours and minutes, seconds dropped).
     */
    public static String secToTimeUnSec(int sec) {
        return timeTextUnSec(sec / 3600, sec % 3600 / 60);
    }

    public static String timeTextUnSec(int hour, int min) {
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * The half-hour slot of the day that the time falls in, 0 (00:00-00:29) to 47 (23:30-23:59).
     */
    public static int timeToStep(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY) * 2 + c.get(Calendar.MINUTE) / 30;
    }
}
