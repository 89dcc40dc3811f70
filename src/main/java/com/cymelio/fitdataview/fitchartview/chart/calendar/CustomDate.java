package com.cymelio.fitdataview.fitchartview.chart.calendar;

import java.io.Serializable;
import java.util.Locale;

/**
 * A day picked on the calendar; month is 1-based. toString gives "yyyy-MM-dd".
 */
public class CustomDate implements Serializable {
    private static final long serialVersionUID = 1L;
    public int year;
    public int month;
    public int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
