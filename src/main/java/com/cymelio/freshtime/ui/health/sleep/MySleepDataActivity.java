/*
 * Hosts the sleep screen: a coloured title bar whose tappable title opens a small popup for
 * switching between a day view and a week view. Each view is a fragment shown in the
 * realtabcontent container. onCreate reads the launch date, builds the title and popup in
 * initView, then installs the day fragment in initFragment. The select field records which view is
 * showing, so choosing the same view again only closes the popup.
 */
package com.cymelio.freshtime.ui.health.sleep;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;

import com.cymelio.fitdataview.FitChartPanel;
import com.cymelio.fitdataview.fitshowview.layout.CircleLayout;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;
import com.cymelio.freshtime.view.Blank;
import com.cymelio.freshtime.ui.health.sleep.sleepfragment.SleepDayFragment;
import com.cymelio.freshtime.ui.health.sleep.sleepfragment.SleepWeekFragment;
import com.cymelio.freshtime.ui.health.steps.BaseViewPager;

import java.util.Date;
import java.util.List;

public class MySleepDataActivity extends BaseTitileActivity {

    private Button buttonDay, buttonWeek;
    private FitChartPanel fitChartPanelDay, fitChartPanelWeek;
    private CircleLayout circleSleepDay;
    private TextView sleepTimeDay, timeCountDay, sleepTargetDay, sleepTargetPreDay;
    private List<View> viewList;
    private View day, week;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    /**
     * Tracks the fragment currently in the container; the popup handlers compare against it before
     * replacing anything.
     */
    private int select = 0; //0:day select, 1: week select
    /**
     * Defaults to today's formatted date; replaced from the launching intent when one is present.
     */
    private String dateStr = DateTools.formatDate(new Date());
    private RelativeLayout titleRy;
    private TextView dateText, dataTypeTv;
    private PopupWindow mPopupWindow;
    private SleepWeekFragment sleepWeekFragment;
    private SleepDayFragment sleepDayFragment;
    private BaseViewPager baseViewPager;
    View popupView;
    private Blank blank1 = new Blank();
    private Blank blank2 = new Blank();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_mysleep;
        super.onCreate(savedInstanceState);
        setTitileBarColor(R.color.deep_blue);
        setTitleBackButtonImage(getResources().getDrawable(R.drawable.freshtime_white_back));
        // Order matters for the popup handlers only at tap time: they use fragmentManager and
        // sleepDayFragment, which initFragment assigns after initView has wired the listeners.
        initIntentData();
        initView();
        initFragment();
        initSlideBack();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The intent carries a date under "time"; " 00:00:00" is appended so the string names
            // midnight of that day.
            dateStr = intent.getExtras().get("time").toString() + " 00:00:00";
            Log.d("wei","get time:" +dateStr);
        }
    }

    public void initView() {
        titleRy = getRlTitle();
        titleRy.setVisibility(View.VISIBLE);
        titleRy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Negative offsets shift the popup 8 px left and up by the title height, so it
                // opens over the title bar instead of below it.
                mPopupWindow.showAsDropDown(titleRy, - 8, - titleRy.getHeight());
            }
        });

        dataTypeTv = getDataTypeText();
        dataTypeTv.setText(getString(R.string.sleep));

        /*date chosen*/
        popupView = getLayoutInflater().inflate(R.layout.pop_window_date, null);
        mPopupWindow = new PopupWindow(popupView, 200, 456, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A non-null background drawable is set so that outside touches can dismiss the popup;
        // some older Android releases ignore setOutsideTouchable without one.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        dateText = getDateText();
        dateText.setText(getString(R.string.day));

        TextView textViewDay = (TextView) popupView.findViewById(R.id.text_day);
        textViewDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateText.setText(getString(R.string.day));
                // Replacing only when another view is showing avoids rebuilding on a repeated tap;
                // the day fragment instance from initFragment is reused.
                if (select != 0) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.realtabcontent, sleepDayFragment, "day_Fragment");
                    fragmentTransaction.commit();
                    select = 0;
                }
                mPopupWindow.dismiss();
            }
        });

        TextView textViewWeek = (TextView) popupView.findViewById(R.id.text_week);
        textViewWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateText.setText(getString(R.string.week));
                if (select != 1) {
                    // Unlike the day view, a fresh week fragment is created each time the user
                    // switches to week.
                    sleepWeekFragment = new SleepWeekFragment();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.realtabcontent, sleepWeekFragment, "week_Fragment");
                    fragmentTransaction.commit();
                    select = 1;
                }
                mPopupWindow.dismiss();
            }
        });

        TextView textViewMonth = (TextView) popupView.findViewById(R.id.text_month);
        // The shared popup layout offers a month entry, which this screen hides.
        textViewMonth.setVisibility(View.GONE);
    }

    private void initFragment() {
        sleepDayFragment = new SleepDayFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.realtabcontent, sleepDayFragment, "day_Fragment");
        fragmentTransaction.commit();
        select = 0;
    }

    private void initViewOld() {
    }

}
