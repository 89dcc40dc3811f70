/*
 * Builds the weekly steps page: a week-type chart panel set to the week containing the date from
 * the activity's intent. Steps, distance, calories and a count of days on target are shown as text
 * and a ring. View references are cached in fields, so the initial fill from stepsMapWeek and the
 * panel's getData callback both write to the same widgets.
 */
package com.cymelio.freshtime.ui.health.steps.stepsfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.comm.StringTools;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.cymelio.fitdataview.FitChartPanel;
import com.cymelio.fitdataview.fitshowview.layout.CircleLayout;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.basefragment.BaseFragment;

import java.util.Date;
import java.util.HashMap;

public class StepsWeekFragment extends BaseFragment {
    private FitChartPanel fitChartPanelWeek;
    private String dateStr = DateTools.formatDate(new Date());
    private View week;
    /**
     * Cached once in initView and reused by the getData callback.
     */
    private TextView stepsText, targetTimes;
    private TextView distanceText, caloriesText;
    private CircleLayout circleLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        week = inflater.inflate(R.layout.layout_health_steps_week, null);
        Log.d("wei", "StepsWeekFragment");
        initView();
        return week;
    }

    private void initView() {

        Intent intent = getActivity().getIntent();
        if(intent != null)
        {
            // The activity's "time" extra with midnight appended, as in the day page.
            dateStr = intent.getExtras().get("time").toString()+" 00:00:00";
        }

        fitChartPanelWeek = (FitChartPanel) week.findViewById(R.id.fitchart);
        Log.d("wei", "fitChartPanelWeek1");
        // Differs from the day page's (0, 0) only in the second argument.
        fitChartPanelWeek.setFitChartPanelType(0, 1);
        Log.d("wei", "fitChartPanelWeek2");

        stepsText = (TextView) week.findViewById(R.id.steps_count);
        targetTimes = (TextView) week.findViewById(R.id.circle_steps_text);
        distanceText = (TextView) week.findViewById(R.id.dis_count);
        caloriesText = (TextView) week.findViewById(R.id.cal_count);
        circleLayout = (CircleLayout) week.findViewById(R.id.circle_steps);

        // Zeroing the time fields makes posWeekDate and stepsMapWeek work from midnight of the
        // start date.
        Date date = DateTools.StringToDate(dateStr);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        Log.d("wei", "pos1");
        int pos = FitManagerFactory.defaultDataManager().posWeekDate(date, 0, 0);
        Log.d("wei", "pos2");
        fitChartPanelWeek.setCycleViewPagerItem(pos);
        fitChartPanelWeek.setWeekCalendar(dateStr);
        fitChartPanelWeek.setChangeViewCallback(new FitChartPanel.ChangeViewCallback() {
            @Override
            public void changeView(boolean isSelectToday, boolean isHaveSelectTodayChart) {

            }

            @Override
            public void getCurrentPageIndex(int pageIndex) {

            }

            @Override
            public void getData(HashMap<String, Object> hm) {
                int steps = (int) hm.get("steps");
                stepsText.setText(StringTools.formatTosepara(steps));
                // Shown as a bare count of days, without the percentage the day page shows.
                targetTimes.setText((int) hm.get("stepsTargetTimes") + "");
                // The map's distance is in metres; 2,340 becomes 2.34f km, while values under 1 km
                // get a "0" placed before the formatted number.
                float distance = (int) hm.get("distance") / 1000f;
                if(distance < 1)
                    distanceText.setText("0" + StringTools.formatToseparaFloat(distance));
                else
                    distanceText.setText(StringTools.formatToseparaFloat(distance));

                int calories = (int) hm.get("calories");
                caloriesText.setText(StringTools.formatTosepara(calories));
                // stepsTargetTimes out of seven days is turned into ring degrees with integer
                // arithmetic: 3 gives 1080 / 7 = 154, and 7 gives a full 360.
                circleLayout.setRate((int) hm.get("stepsTargetTimes") * 360 / 7);
            }
        });

        // Initial fill for the start week, so the widgets show values before the panel's first
        // callback; the callback repeats the same steps for later pages.
        HashMap<String, Object> hashMap = FitManagerFactory.defaultDataManager().stepsMapWeek(date);
        int steps = (int) hashMap.get("steps");
        stepsText.setText(StringTools.formatTosepara(steps));
        targetTimes.setText((int) hashMap.get("stepsTargetTimes") + "");
        float distance = (int) hashMap.get("distance") / 1000f;
        if(distance < 1)
            distanceText.setText("0" + StringTools.formatToseparaFloat(distance));
        else
        distanceText.setText(StringTools.formatToseparaFloat(distance));
        int calories = (int) hashMap.get("calories");
        caloriesText.setText(StringTools.formatTosepara(calories));
        circleLayout.setRate((int) hashMap.get("stepsTargetTimes") * 360 / 7);
    }
}
