/*
 * Shows one day of sleep: initView takes the starting day from the host activity's intent, points
 * the FitChartPanel pager at it and fills the labels from sleepMap. Afterwards the panel's getData
 * callback and a day returned from CalendarViewActivity move the view, and showData writes the
 * durations and the progress ring.
 */
package com.cymelio.freshtime.ui.health.sleep.sleepfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.cymelio.fitdataview.FitChartPanel;
import com.cymelio.fitdataview.fitshowview.layout.CircleLayout;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.basefragment.BaseFragment;
import com.cymelio.freshtime.ui.health.CalendarViewActivity;

import java.util.Date;
import java.util.HashMap;

/**
 * Day sleep view, the counterpart of StepsDayFragment: the day chart pager opened on the "time"
 * extra's day and that day's totals (sleepMap, durations in ms), refreshed when the pager moves.
 */
public class SleepDayFragment extends BaseFragment {
    private FitChartPanel fitChartPanelDay;
    private String dateStr = DateTools.formatDate(new Date());
    private View day;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        day = inflater.inflate(R.layout.layout_health_sleep_day, null);
        initView();
        return day;
    }

    private void initView() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Any intent the host activity holds must carry a "time" day string; the appended
            // midnight makes it the date-time string passed to setCalendar and StringToDate.
            dateStr = intent.getExtras().get("time").toString() + " 00:00:00";
        }
        fitChartPanelDay = (FitChartPanel) day.findViewById(R.id.fitchart);
        fitChartPanelDay.setCalendar(dateStr);
        Date date = DateTools.StringToDate(dateStr);
        fitChartPanelDay.setFitChartPanelType(2, 0);
        fitChartPanelDay.setCycleViewPagerItem(FitManagerFactory.defaultDataManager().posDate(date, 0, 2));
        fitChartPanelDay.setCalendarView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), CalendarViewActivity.class), 0);
            }
        });
        fitChartPanelDay.setChangeViewCallback(new FitChartPanel.ChangeViewCallback() {
            @Override
            public void changeView(boolean left, boolean right) {
            }

            @Override
            public void getCurrentPageIndex(int index) {
            }

            @Override
            public void getData(HashMap<String, Object> map) {
                showData(map);
            }
        });
        showData(FitManagerFactory.defaultDataManager().sleepMap(date));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is treated as a picked day, whatever the requestCode; the "date"
        // extra's string form is parsed back into a Date.
        if (resultCode == 1) {
            Date date = DateTools.StringToDate(data.getSerializableExtra("date").toString());
            fitChartPanelDay.setCycleViewPagerItem(FitManagerFactory.defaultDataManager().posDate(date, 0, 2));
        }
    }

    private void showData(HashMap<String, Object> map) {
        // Map values must be Integers, since the cast unboxes them; durations arrive in ms and are
        // shown in seconds, while sleepTarget is used as seconds unchanged.
        int sleepTime = (int) map.get("sleepTime") / 1000;
        int sleepTarget = (int) map.get("sleepTarget");
        ((TextView) day.findViewById(R.id.sleep_count)).setText(DateTools.secToTimeUnSec(sleepTime));
        ((TextView) day.findViewById(R.id.value_awake)).setText(DateTools.secToTimeUnSec((int) map.get("sleepAwake") / 1000));
        ((TextView) day.findViewById(R.id.value_sallow)).setText(DateTools.secToTimeUnSec((int) map.get("sleepShallow") / 1000));
        ((TextView) day.findViewById(R.id.value_deep)).setText(DateTools.secToTimeUnSec((int) map.get("sleepDeep") / 1000));
        ((TextView) day.findViewById(R.id.target)).setText("of " + DateTools.secToTimeUnSec(sleepTarget));
        // Example: 27,000,000 ms is 27000 s; against a target of 28800 s, 2,700,000 / 28800 =
        // 93.75 rounds to 94, and the ring sweeps 94 * 360 / 100 = 338 degrees. Float division
        // keeps a zero target from throwing: the infinite ratio rounds to Integer.MAX_VALUE and is
        // capped to 100, while 0 / 0 gives NaN, which rounds to 0.
        int pre = Math.round(sleepTime * 100f / sleepTarget);
        // The cap keeps the label at most 100 and the ring at most 360 degrees.
        if (pre > 100) pre = 100;
        ((TextView) day.findViewById(R.id.circle_sleep_text)).setText(pre + "");
        ((CircleLayout) day.findViewById(R.id.circle_sleep)).setRate(pre * 360 / 100);
    }
}
