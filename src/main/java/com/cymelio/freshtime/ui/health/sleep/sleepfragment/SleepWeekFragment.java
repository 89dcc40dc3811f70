/*
 * Shows one week of sleep. The chart pager starts on the week of the date passed in the activity's
 * "time" extra. The labels below it show that week's average total, awake, shallow and deep sleep,
 * and how many days met the target. The same showData fills the labels first from sleepMapWeek for
 * the opening date, and then from each map the panel hands to getData.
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

import java.util.Date;
import java.util.HashMap;

/**
 * Week sleep view, the counterpart of StepsWeekFragment: the week chart pager opened on the week
 * of the "time" extra, the week's daily averages (sleepMapWeek) and the days on target out of 7.
 */
public class SleepWeekFragment extends BaseFragment {
    private FitChartPanel fitChartPanelWeek;
    /**
     * Today's date is used as is only when the activity has no intent; otherwise initView replaces
     * it with the extra plus a midnight time.
     */
    private String dateStr = DateTools.formatDate(new Date());
    private View week;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        week = inflater.inflate(R.layout.layout_health_sleep_week, null);
        initView();
        return week;
    }

    private void initView() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The extra holds a date alone, so " 00:00:00" is appended to give the date-time
            // string that goes to StringToDate and setWeekCalendar.
            dateStr = intent.getExtras().get("time").toString() + " 00:00:00";
        }
        fitChartPanelWeek = (FitChartPanel) week.findViewById(R.id.fitchart);
        fitChartPanelWeek.setFitChartPanelType(2, 1);
        Date date = DateTools.StringToDate(dateStr);
        fitChartPanelWeek.setCycleViewPagerItem(FitManagerFactory.defaultDataManager().posWeekDate(date, 0, 2));
        fitChartPanelWeek.setWeekCalendar(dateStr);
        fitChartPanelWeek.setChangeViewCallback(new FitChartPanel.ChangeViewCallback() {
            @Override
            public void changeView(boolean left, boolean right) {
            }

            @Override
            public void getCurrentPageIndex(int index) {
            }

            @Override
            public void getData(HashMap<String, Object> map) {
                // Maps from the panel go through the same labels, so paging to another week
                // updates the numbers.
                showData(map);
            }
        });
        showData(FitManagerFactory.defaultDataManager().sleepMapWeek(date));
    }

    /**
     * Every key read here must be present with an Integer value, since each cast unboxes it. The
     * times are divided by 1000 to give seconds for secToTimeUnSec; for example, 27,000,000
     * becomes 27000.
     */
    private void showData(HashMap<String, Object> map) {
        ((TextView) week.findViewById(R.id.sleep_count)).setText(DateTools.secToTimeUnSec((int) map.get("avaSleepTime") / 1000));
        ((TextView) week.findViewById(R.id.value_awake)).setText(DateTools.secToTimeUnSec((int) map.get("avaSleepAwake") / 1000));
        ((TextView) week.findViewById(R.id.value_sallow)).setText(DateTools.secToTimeUnSec((int) map.get("avaSleepShallow") / 1000));
        ((TextView) week.findViewById(R.id.value_deep)).setText(DateTools.secToTimeUnSec((int) map.get("avaSleepDeep") / 1000));
        // targetTimes counts days on target out of 7 and becomes the ring's angle by integer
        // division: 4 days gives 4 * 360 / 7 = 1440 / 7 = 205, and 7 days gives a full 360.
        int targetTimes = (int) map.get("targetTimes");
        ((TextView) week.findViewById(R.id.circle_sleep_text)).setText(targetTimes + "");
        ((CircleLayout) week.findViewById(R.id.circle_sleep)).setRate(targetTimes * 360 / 7);
    }
}
