/*
 * Shows steps as a day or a week view. onCreate builds the title bar and the popup in initView,
 * then puts the day fragment into R.id.realtabcontent in initFragment. Tapping the title bar drops
 * the popup down. Its day and week entries swap the fragment only when the choice differs from
 * select, and they dismiss the popup in either case. The day fragment is one kept instance, while
 * each switch to week builds a new StepsWeekFragment.
 */
package com.cymelio.freshtime.ui.health.steps;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;
import com.cymelio.freshtime.ui.health.steps.stepsfragment.StepsDayFragment;
import com.cymelio.freshtime.ui.health.steps.stepsfragment.StepsWeekFragment;

/**
 * Steps screen, the counterpart of MySleepDataActivity: a day or week fragment in
 * R.id.realtabcontent, chosen from a popup on the title bar. Started with the "time" extra
 * (yyyy-MM-dd), which the fragments read.
 */
public class MyStepsDataActivity extends BaseTitileActivity {

    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    /** 0: the day fragment is shown, 1: the week fragment. */
    private int select = 0;
    private RelativeLayout titleRy;
    private TextView dateText;
    private PopupWindow mPopupWindow;
    private StepsDayFragment stepsDayFragment;
    View popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sleep screen's layout is reused here; it is set through the inherited layoutResID
        // before super.onCreate runs.
        layoutResID = R.layout.activity_mysleep;
        super.onCreate(savedInstanceState);
        setTitileBarColor(R.color.tab_health_bg);
        setTitleBackButtonImage(getResources().getDrawable(R.drawable.freshtime_white_back));
        // initView's popup listeners use fragmentManager and stepsDayFragment, which initFragment
        // sets next; no click can reach them before onCreate returns.
        initView();
        initFragment();
        initSlideBack();
    }

    public void initView() {
        titleRy = getRlTitle();
        titleRy.setVisibility(View.VISIBLE);
        titleRy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The y offset of minus the bar's height lifts the popup from below the bar up to
                // the bar's top edge, so it opens over the title; the x offset moves it 8 pixels
                // left.
                mPopupWindow.showAsDropDown(titleRy, -8, -titleRy.getHeight());
            }
        });
        getDataTypeText().setText(getString(R.string.health_steps));

        popupView = getLayoutInflater().inflate(R.layout.pop_window_date, null);
        // The popup is 200 by 456 pixels and focusable, so it takes touches and the Back key while
        // shown.
        mPopupWindow = new PopupWindow(popupView, 200, 456, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Older Android versions need a background before outside touches dismiss a popup; a
        // bitmap drawable with no bitmap provides one that draws nothing.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        dateText = getDateText();
        dateText.setText(getString(R.string.day));

        popupView.findViewById(R.id.text_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateText.setText(getString(R.string.day));
                // Skipping the replace when the day view is already shown keeps a fragment from
                // being replaced by itself.
                if (select != 0) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.realtabcontent, stepsDayFragment, "day_Fragment");
                    fragmentTransaction.commit();
                    select = 0;
                }
                mPopupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.text_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateText.setText(getString(R.string.week));
                if (select != 1) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    // A new week fragment is built on every switch, so nothing of an earlier week
                    // view is kept.
                    fragmentTransaction.replace(R.id.realtabcontent, new StepsWeekFragment(), "week_Fragment");
                    fragmentTransaction.commit();
                    select = 1;
                }
                mPopupWindow.dismiss();
            }
        });
        // Only day and week are offered.
        popupView.findViewById(R.id.text_month).setVisibility(View.GONE);
    }

    private void initFragment() {
        stepsDayFragment = new StepsDayFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.realtabcontent, stepsDayFragment, "day_Fragment");
        fragmentTransaction.commit();
        // select starts at 0 to match the fragment just committed, which is the value the popup's
        // checks compare against.
        select = 0;
    }
}
