/*
 * Shows a calendar and returns the tapped day to the caller, but only when that day is not before
 * the earliest day with recorded data. A valid pick ends the activity with result code 1 and the
 * CustomDate in the "date" extra; an earlier pick shows a toast and leaves the calendar open for
 * another choice.
 */
package com.cymelio.freshtime.ui.health;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.cymelio.fitdataview.fitchartview.chart.calendar.CalendarCallBack;
import com.cymelio.fitdataview.fitchartview.chart.calendar.CustomDate;
import com.cymelio.fitdataview.fitchartview.chart.calendar.MyCalendarView;
import com.cymelio.freshtime.R;

import java.util.Date;
import java.util.List;

public class CalendarViewActivity extends Activity {
    private MyCalendarView myCalendarView;
    private TextView textViewDate;
    private TextView textViewNext;
    private TextView textViewBack;
    private TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendarview);
        myCalendarView = (MyCalendarView) findViewById(R.id.mycalendar);
        myCalendarView.setSetCalendarListener(new CalendarCallBack.SetCalendarListener() {
            @Override
            public void onResult(CustomDate date) {
                Log.d("wei",date+" col");
                // Appending a midnight time turns the chosen day into an instant at its start,
                // ready for the millisecond comparison below.
                Date dateTem = DateTools.StringToDate(date.toString()+" 00:00:00");
                //没数据
                // dateListByAll runs from today back to the first day with data, which comes last.
                List<Date> days = FitManagerFactory.defaultDataManager().dateListByAll();
                // Strictly less than: picking the earliest data day itself gives equal times and
                // is accepted, as is any later day.
                if(dateTem.getTime()<days.get(days.size()-1).getTime()){
                    //提示
                    Toast.makeText(CalendarViewActivity.this,"没有数据",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("date",date);
                    setResult(1,intent);
                    finish();
                }
            }
        });
    }
}
