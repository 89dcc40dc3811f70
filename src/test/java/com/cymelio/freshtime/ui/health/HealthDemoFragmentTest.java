/*
 * Hosts HealthDemoFragment in a bare FragmentActivity on a tall screen and checks it over data
 * uploaded in setUp. Yesterday's steps and sleep appear as two list rows, and each row opens its
 * detail activity with the day as the time extra. Today's real step count is shown only while the
 * stored stepsTime falls on today.
 */
package com.cymelio.freshtime.ui.health;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitDataManager;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.fitdata.fituser.FitUser;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.ui.health.sleep.MySleepDataActivity;
import com.cymelio.freshtime.ui.health.steps.MyStepsDataActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The other version of the Health tab, hosted by a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h1400dp")
public class HealthDemoFragmentTest {
    /**
     * Yesterday formatted by DateTools.formatDateUnTime, the form the steps intent's time extra
     * must match.
     */
    private String yesterday;

    /**
     * Loads both fit-data factories and resets the current user. Stores 900 steps at 10:00 and an
     * hour of sleep from 01:00 yesterday, then calls setKey and initSleepData on the data manager.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FitManagerFactory.load(app);
        com.belvovan.uikidata.datamanager.FitManagerFactory.load(app);
        FitUser.currentFitUser.init();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        yesterday = DateTools.formatDateUnTime(c.getTime());
        FitDataManager fdm = FitManagerFactory.defaultDataManager();
        fdm.uploadSteps(0, 0, 900, yesterday + " 10:00:00", 600, 600, 40, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(yesterday + " 01:00:00"), 3600, 64, 1, "");
        fdm.setKey();
        fdm.initSleepData();
    }

    /**
     * Adds the fragment to the content view synchronously with commitNow, then runs 100 ms of
     * main-looper work so posted tasks up to then have run before views are read.
     */
    private FragmentActivity host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HealthDemoFragment()).commitNow();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static String stepsShown(FragmentActivity a) {
        return ((TextView) a.findViewById(R.id.steps_text)).getText().toString();
    }

    @Test
    public void listsThePastDayAndOpensItsDetails() {
        FragmentActivity a = host();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.data_rc_view);
        // Yesterday gives two rows, steps at position 0 and sleep at 1. The tall qualifier gives
        // the RecyclerView room to lay out both, which findViewHolderForAdapterPosition needs to
        // return a holder.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent steps = shadowOf(a).getNextStartedActivity();
        assertEquals(MyStepsDataActivity.class.getName(), steps.getComponent().getClassName());
        assertEquals(yesterday, steps.getStringExtra("time"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(MySleepDataActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTodaysRealStepsOnlyWhenTheyWereCountedToday() {
        // The first showing displays 0 even though realSteps is 5000, and afterwards stepsTime
        // holds today's date, as the next assertion checks.
        FitUser.currentFitUser.setIntProperty("realSteps", 5000);
        assertEquals("0", stepsShown(host()));
        assertEquals(DateTools.formatDateUnTime(new Date()),
                DateTools.formatDateUnTime(DateTools.StringToDate(FitUser.currentFitUser.getStringPerperty("stepsTime"))));

        // With stepsTime on today the count is displayed, grouped with a comma.
        FitUser.currentFitUser.setIntProperty("realSteps", 5000);
        assertEquals("5,000", stepsShown(host()));

        // Moving stepsTime to yesterday brings back 0, so what counts is the day stepsTime falls
        // on, not the count's value.
        FitUser.currentFitUser.setStringProperty("stepsTime", yesterday + " 23:00:00");
        assertEquals("0", stepsShown(host()));
    }
}
