/*
 * Builds the daily steps page: a day-type chart panel set to the date from the hosting activity's
 * intent, plus text and a progress ring for steps, distance, calories and share of the target. The
 * same figures are filled twice. First they come straight from the data manager's map for the
 * start date, then again in the panel's getData callback each time it delivers a map. Tapping the
 * panel's calendar opens CalendarViewActivity, and a result of 1 moves the panel to the chosen
 * day's page.
 */
package com.cymelio.freshtime.ui.health.steps.stepsfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.comm.StringTools;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.cymelio.fitdataview.FitChartPanel;
import com.cymelio.fitdataview.fitshowview.layout.CircleLayout;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.basefragment.BaseFragment;
import com.cymelio.freshtime.ui.health.CalendarViewActivity;

import java.util.Date;
import java.util.HashMap;

public class StepsDayFragment extends BaseFragment {
    private FitChartPanel fitChartPanelDay;
    /**
     * Today's date by default; overwritten in initView from the activity's "time" extra with
     * midnight appended.
     */
    private String dateStr = DateTools.formatDate(new Date());
    View day;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        day = inflater.inflate(R.layout.layout_health_steps_day, null);
        Log.d("wei", "StepsDayFragment");
        initView();
        return day;
    }

    private void initView() {

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            dateStr = intent.getExtras().get("time").toString() + " 00:00:00";
        }

        fitChartPanelDay = (FitChartPanel) day.findViewById(R.id.fitchart);
        fitChartPanelDay.setCalendar(dateStr);
        // The parsed date has its time fields zeroed so the page lookup and the map query both use
        // the start of the day.
        Date date = DateTools.StringToDate(dateStr);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        fitChartPanelDay.setFitChartPanelType(0, 0);
        // posDate maps the day to the panel's page index; the same call is made again when a date
        // comes back from the calendar.
        int pos = FitManagerFactory.defaultDataManager().posDate(date, 0, 0);
        Log.d("wei", "setCycleViewPagerItem:" + pos);
        fitChartPanelDay.setCycleViewPagerItem(pos);
        fitChartPanelDay.setCalendarView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0; onActivityResult checks only the result code.
                startActivityForResult(new Intent(getActivity(), CalendarViewActivity.class), 0);
            }
        });
        fitChartPanelDay.setChangeViewCallback(new FitChartPanel.ChangeViewCallback() {
            @Override
            public void changeView(boolean isSelectToday, boolean isHaveSelectTodayChart) {
                Log.d("wei", "changeView");
            }

            @Override
            public void getCurrentPageIndex(int pageIndex) {

            }

            @Override
            public void getData(HashMap<String, Object> hm) {
                //fragment 中包含的view
                TextView stepsCountText = (TextView) day.findViewById(R.id.steps_count);
                // Each callback looks the views up again from the inflated page rather than
                // keeping references to them.
                stepsCountText.setText(StringTools.formatTosepara((int) hm.get("steps")));
                TextView distanceCountText = (TextView) day.findViewById(R.id.dis_count);
                int distance = (int) hm.get("distance");
                // distance arrives in metres as an int; 850 becomes 0.85f and, being below 1 km,
                // gets a "0" placed before the formatted value.
                float distancekm = distance / 1000f;
                if (distancekm < 1f)
                    distanceCountText.setText("0" + StringTools.formatToseparaFloat(distancekm));
                else
                    distanceCountText.setText(StringTools.formatToseparaFloat(distancekm));
                TextView caloriesCountText = (TextView) day.findViewById(R.id.cal_count);
                caloriesCountText.setText(StringTools.formatTosepara((int) hm.get("calories")));
                TextView stepsCountCircle = (TextView) day.findViewById(R.id.circle_steps_text);
                int steps = (int) hm.get("steps");
                int stepsTarget = (int) hm.get("steps_target");
                // Percentage of target, rounded: 7,500 of 10,000 gives 75, and 12,000 gives 120,
                // which is capped at 100. A zero target makes the float division infinite, which
                // rounds to Integer.MAX_VALUE and is capped to 100, or NaN when steps are also
                // zero, which rounds to 0.
                int pre = Math.round(steps * 100f / stepsTarget);
                if (pre > 100) pre = 100;
                stepsCountCircle.setText(pre + "");
                CircleLayout circleLayoutSteps = (CircleLayout) day.findViewById(R.id.circle_steps);
                // Converts the percentage to ring degrees with integer arithmetic: 75 becomes 270.
                circleLayoutSteps.setRate(pre * 360 / 100);

                TextView textTarget = (TextView) day.findViewById(R.id.target);
                textTarget.setText("of " + StringTools.formatTosepara((int) hm.get("steps_target")));
            }
        });

        // Initial fill from the data manager for the start date, so values show before the panel's
        // first callback.
        HashMap<String, Object> hashMap = FitManagerFactory.defaultDataManager().stepsMap(date);
        TextView stepsCountText = (TextView) day.findViewById(R.id.steps_count);
        stepsCountText.setText(StringTools.formatTosepara((int) hashMap.get("steps")));
        TextView distanceCountText = (TextView) day.findViewById(R.id.dis_count);
        int distance = (int) hashMap.get("distance");
        // A zero distance is shown as a plain "0" here, a case the callback path does not handle
        // separately.
        if (distance == 0) {
            distanceCountText.setText("0");
        } else {
            float distancekm = distance / 1000f;
            if (distancekm < 1f)
                distanceCountText.setText("0" + StringTools.formatToseparaFloat(distancekm));
            else
                distanceCountText.setText(StringTools.formatToseparaFloat(distancekm));
        }
        TextView caloriesCountText = (TextView) day.findViewById(R.id.cal_count);
        caloriesCountText.setText(StringTools.formatTosepara((int) hashMap.get("calories")));
        TextView stepsCountCircle = (TextView) day.findViewById(R.id.circle_steps_text);
        int steps = (int) hashMap.get("steps");
        int stepsTarget = (int) hashMap.get("steps_target");
        int pre = Math.round(steps * 100f / stepsTarget);
        if (pre > 100) pre = 100;
        stepsCountCircle.setText(pre + "");
        CircleLayout circleLayoutSteps = (CircleLayout) day.findViewById(R.id.circle_steps);
        circleLayoutSteps.setRate(pre * 360 / 100);

        TextView textTarget = (TextView) day.findViewById(R.id.target);
        textTarget.setText("of " + StringTools.formatTosepara((int) hashMap.get("steps_target")));
        RelativeLayout goStepsTarget = (RelativeLayout) day.findViewById(R.id.go_steps_target);
        goStepsTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 means CalendarViewActivity returned a date under "date"; its string form
        // is parsed and the panel jumps to that day's page.
        if (resultCode == 1) {
            Date date = DateTools.StringToDate(data.getSerializableExtra("date").toString());
            fitChartPanelDay.setCycleViewPagerItem(FitManagerFactory.defaultDataManager().posDate(date, 0, 0));
        }
    }
}
