/*
 * Builds a two-page horizontal pager with today's steps summary on page 0 and today's sleep
 * summary on page 1, each inflated from its own layout and handed to the inner adapter as a fixed
 * list. The constructor reads the current user's targets and today's sleep figures once, so
 * FitUser.currentFitUser and the default data manager must be ready before the view is created.
 * Callers then push live step figures through setStepsText, which also redraws the sleep ring from
 * the sleep total kept in timeCount during construction. Arrow buttons and tap areas switch pages
 * or open the steps or sleep detail screens for today.
 */
package com.cymelio.freshtime.ui.health;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.comm.StringTools;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.fitdata.fituser.FitUser;

import com.cymelio.fitdataview.fitshowview.layout.CircleLayout;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.ui.health.sleep.MySleepDataActivity;
import com.cymelio.freshtime.ui.health.steps.MyStepsDataActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RunViewPager extends ViewPager {
    private TextView caloriesText;
    private TextView distanceText;
    private TextView stepsText;
    private TextView updateTime;
    List<View> viewTheLists;
    private View viewSteps;
    private View viewSleep;
    private View viewEvent;
    private TextView sleepText;
    private TextView shallowText;
    private TextView deepText;
    private TextView targetSleepText;
    private TextView sleepCircleText;

    private CircleLayout sleepCircleLayout;
    private CircleLayout stepsCircleLayout;
    private TextView stepsCircleText;
    private TextView stepsTargetText;
    private TextView connectText;
    private TextView connectTextSleep;

    public RunViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public RunViewPager(Context context) {
        super(context);
        initUI(context);
    }

    /**
     * Both pages have their own connection label, so the same text is written to each to keep them
     * in step.
     */
    public void setConnectText(String connectStr){
        connectText.setText(connectStr);
        connectTextSleep.setText(connectStr);
    }

    /**
     * 初始化界面
     */
    private void initUI(final Context context) {
        Log.d("tomas", "RunViewPager initUI");
        // Insertion order fixes the page indexes used by setCurrentItem: steps is added first (0),
        // sleep second (1).
        viewTheLists = new ArrayList<>();
        LayoutInflater eventInflater = LayoutInflater.from(context);
        viewEvent = eventInflater.inflate(R.layout.layout_health_event, null);
        ImageView swipeRightEvent = (ImageView) viewEvent.findViewById(R.id.evnet_right);
        swipeRightEvent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RunViewPager.this.setCurrentItem(1);
            }
        });
        Log.d("tomas", "RunViewPager initUI viewEvent");

        //========================steps==============================
        //init viewPager
        LayoutInflater stepsInflater = LayoutInflater.from(context);
        viewSteps = stepsInflater.inflate(R.layout.layout_health_stepsview, null);
        stepsText = (TextView) viewSteps.findViewById(R.id.steps_text);
        distanceText = (TextView) viewSteps.findViewById(R.id.value_km);
        caloriesText = (TextView) viewSteps.findViewById(R.id.value_cal);
        updateTime = (TextView) viewSteps.findViewById(R.id.update_time);
        connectText = (TextView) viewSteps.findViewById(R.id.text_connect);
        // Read at construction and read again in setStepsText, so a target changed later only
        // shows after the next setStepsText call.
        int stepsTarget = FitUser.currentFitUser.getIntPerperty("stepsTarget");
        stepsTargetText = (TextView) viewSteps.findViewById(R.id.steps_target);
        stepsTargetText.setText("of " + StringTools.formatTosepara(stepsTarget));
        stepsCircleText = (TextView) viewSteps.findViewById(R.id.health_circle_text);
        stepsCircleLayout = (CircleLayout) viewSteps.findViewById(R.id.health_circle);
        stepsCircleLayout.setViewColor(getResources().getColor(R.color.colorWithe));
        RelativeLayout stepsData = (RelativeLayout) viewSteps.findViewById(R.id.ry_steps_data);
        RelativeLayout stepsTarget1 = (RelativeLayout)viewSteps.findViewById(R.id.ry_steps_target);
        // Opens the steps detail screen for today, passing the date as a "time" extra formatted by
        // DateTools.formatDateUnTime.
        stepsData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Date date = new Date();
                // Hours, minutes and seconds are zeroed so the extra names the start of the
                // current day rather than the moment of the tap.
                date.setHours(0);
                date.setMinutes(0);
                date.setSeconds(0);
                intent.putExtra("time", DateTools.formatDateUnTime(date));
                intent.setClass(context, MyStepsDataActivity.class);
                context.startActivity(intent);
            }
        });
        stepsTarget1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView swipeLeftSteps = (ImageView) viewSteps.findViewById(R.id.steps_left);
        ImageView swipeRightSteps = (ImageView) viewSteps.findViewById(R.id.steps_right);
        swipeLeftSteps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RunViewPager.this.setCurrentItem(0);
            }
        });
        // Steps is the first page, so its left arrow is hidden; its listener only matters if the
        // arrow is made visible again.
        swipeLeftSteps.setVisibility(GONE);
        // The right arrow moves to the sleep page at index 1.
        swipeRightSteps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RunViewPager.this.setCurrentItem(1);
            }
        });

        viewTheLists.add(viewSteps);
        Log.d("tomas", "RunViewPager initUI viewSteps");
        //========================sleep==============================
        LayoutInflater sleepInflater = LayoutInflater.from(context);
        viewSleep = sleepInflater.inflate(R.layout.layout_health_sleep, null);
        RelativeLayout sleepData = (RelativeLayout) viewSleep.findViewById(R.id.ry_sleep_data);
        RelativeLayout sleepTarget = (RelativeLayout)viewSleep.findViewById(R.id.ry_sleep_target);
        // Same flow as the steps tap area, but it opens the sleep detail screen.
        sleepData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Date date = new Date();
                date.setHours(0);
                date.setMinutes(0);
                date.setSeconds(0);
                intent.putExtra("time", DateTools.formatDateUnTime(date));
                intent.setClass(context, MySleepDataActivity.class);
                context.startActivity(intent);
            }
        });
        sleepTarget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        connectTextSleep = (TextView) viewSleep.findViewById(R.id.text_connect);
        sleepText = (TextView) viewSleep.findViewById(R.id.sleep_text);
        shallowText = (TextView) viewSleep.findViewById(R.id.value_sallow);
        deepText = (TextView) viewSleep.findViewById(R.id.value_deep);
        targetSleepText = (TextView) viewSleep.findViewById(R.id.sleep_target);
        sleepCircleText = (TextView) viewSleep.findViewById(R.id.health_circle_text);
        ImageView swipeLeftSleep = (ImageView) viewSleep.findViewById(R.id.sleep_left);
        sleepCircleLayout = (CircleLayout) viewSleep.findViewById(R.id.health_circle);
        sleepCircleLayout.setViewColor(getResources().getColor(R.color.colorWithe));
        // The left arrow on the sleep page returns to the steps page at index 0.
        swipeLeftSleep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RunViewPager.this.setCurrentItem(0);
            }
        });
        // Start of today, used as the key for the sleep query below.
        Date date = new Date();
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        HashMap<String, Object> map = new HashMap<>();
        map = FitManagerFactory.defaultDataManager().sleepMap(date);
        // Each value is cast to int and divided by 1000 before formatting, so the map must hold
        // Integer values for all three keys; a missing key fails on unboxing.
        sleepText.setText(DateTools.secToTimeUnSec((int) map.get("sleepTime") / 1000));
        shallowText.setText(DateTools.secToTimeUnSec((int) map.get("sleepShallow") / 1000));
        deepText.setText(DateTools.secToTimeUnSec((int) map.get("sleepDeep") / 1000));
        Log.d("tomas", "RunViewPager initUI getIntPerperty");
        int sleepTarget1 = FitUser.currentFitUser.getIntPerperty("sleepTarget");
        Log.d("tomas", "RunViewPager initUI getIntPerperty2");
        targetSleepText.setText("of " + DateTools.secToTimeUnSec(sleepTarget1));
        // Dividing the sleep total by 10 and then by the target in seconds gives a percentage. For
        // example, 28,800,000 / 10 = 2,880,000, and with a target of 28,800 that gives 100. The
        // target must be nonzero, because this is integer division and it truncates.
        timeCount = (int) map.get("sleepTime") / 10;
        preSleep = timeCount / sleepTarget1;
        sleepCircleText.setText("" + preSleep);
        // The ring rate is in degrees: 50 percent gives 50 * 360 / 100 = 180. It is not capped, so
        // a value over 100 percent draws past a full turn.
        sleepCircleLayout.setRate(preSleep * 360 / 100);
        viewTheLists.add(viewSleep);
        Log.d("tomas", "RunViewPager initUI viewSleep");
        //init Adapter
        setAdapter(new ViewPagerAdapter(viewTheLists));
        Log.d("tomas", "RunViewPager initUI end");
    }

    public void setUpdateTime(String time) {
        updateTime.setText(time);
    }

    /**
     * This initializer runs after super() but before the constructor body calls initUI, so it does
     * not overwrite the value initUI sets.
     */
    private int preSleep = 0;
    /**
     * Set once in initUI and read again by setStepsText to recompute the sleep percentage against
     * the current target.
     */
    int timeCount;

    /**
     * Calculates the steps percentage with rounding: 7,500 steps against 10,000 gives 75 and a
     * ring rate of 270. Distance and calories are integer-divided by 1000, so 2,500 shows as "2"
     * plus the unit. Both targets are read again here, and the sleep ring is redrawn from the
     * stored timeCount.
     */
    public void setStepsText(int stepsCircle, int stepsDistance, int stepsCal) {
        int stepsTarget = FitUser.currentFitUser.getIntPerperty("stepsTarget");
        Log.d("tomas", "setStepsText:" + stepsTarget);
        int pre = Math.round(stepsCircle * 100.0F / stepsTarget);
        stepsText.setText(StringTools.formatTosepara(stepsCircle));
        distanceText.setText(stepsDistance / 1000 + getResources().getString(R.string.distance_unit));
        caloriesText.setText(stepsCal / 1000 + getResources().getString(R.string.calori_unit));
        stepsCircleLayout.setRate(pre * 360 / 100);
        stepsCircleText.setText("" + pre);
        stepsTargetText.setText("of " + StringTools.formatTosepara(stepsTarget));
        int sleepTarget1 = FitUser.currentFitUser.getIntPerperty("sleepTarget");
        targetSleepText.setText("of " + DateTools.secToTimeUnSec(sleepTarget1));
        // Unlike the truncating division in initUI, this rounds: 2,010,000 / 28,800 = 69.79 shows
        // 70 here but 69 at construction.
        preSleep = Math.round((float) timeCount / sleepTarget1);
        sleepCircleText.setText("" + preSleep);
        sleepCircleLayout.setRate(preSleep * 360 / 100);
    }

    /**
     * Serves the pre-built page views directly: each position maps to one view instance, and that
     * view is added to or removed from the pager on demand.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        List<View> viewLists;

        public ViewPagerAdapter(List<View> pList) {
            this.viewLists = pList;

        }

        @Override
        public int getCount() {

            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // An identity check is enough because instantiateItem returns the page view itself as
            // the key object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView(viewLists.get(position));
        }

        /**
         * Adds the stored view at child index 0 and returns that same view, which isViewFromObject
         * then matches by reference.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewLists.get(position), 0);
            return viewLists.get(position);
        }

    }
}
