/*
 * Holds the listener type through which a picked calendar CustomDate is delivered.
 */
package com.cymelio.fitdataview.fitchartview.chart.calendar;

/**
 * 日历Call Back
 *
 */
public class CalendarCallBack {
	public interface SetCalendarListener{
		void onResult(CustomDate date);
	}
}
