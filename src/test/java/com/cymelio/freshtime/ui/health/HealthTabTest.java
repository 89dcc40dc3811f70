/*
 * Exercises the main activity's Health tab. It checks the values for today and the past days, the
 * detail screens opened by taps and a swipe, and the tab's broadcast receivers across detach and
 * attach. It also covers the camera permission flow and a pull-to-refresh sync from a
 * StandInWatch. Data comes from the data manager's upload calls or from the watch's records, dates
 * are counted back from today with day, and main-looper time is advanced by hand so delayed work
 * runs. synced builds the bound and refreshed app that the last three tests share.
 */
package com.cymelio.freshtime.ui.health;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitDataManager;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.fitdata.fituser.FitUser;

import com.belvovan.uikible.watch.UikiWatchConfig;
import com.belvovan.uikible.watch.UikiWatchManager;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.ui.boot.BootActivity;
import com.cymelio.freshtime.ui.health.share.ShareChartActivity;
import com.cymelio.freshtime.ui.health.sleep.MySleepDataActivity;
import com.cymelio.freshtime.ui.health.steps.MyStepsDataActivity;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;
import com.cymelio.freshtime.view.mylistview.FitListView;

import com.uiki.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Health tab from the app's start, over data stored through FitDataManager's upload calls:
 * 2,500 steps and 700 steps on the two days before yesterday, last night's sleep, and 4,321 steps
 * counted by the watch today.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthTabTest {

    /**
     * Date-only string for back days before today, in DateTools.formatDateUnTime form.
     */
    private static String day(int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -back);
        return DateTools.formatDateUnTime(c.getTime());
    }

    /**
     * Text of the TextView with the given id inside page, which may be a pager page or a window's
     * decor view.
     */
    private static String text(Activity a, View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Touch event at x and y = 20, with down time and event time both now; the caller sends a
     * sequence of these to make a drag.
     */
    private static MotionEvent touch(int action, float x) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, 20, 0);
    }

    @Test
    public void theTabShowsTodayAndThePastDaysAndASwipeOpensTheStepsDetail() {
        Context app = RuntimeEnvironment.getApplication();
        // Marks the first boot as done in the userInfo preferences before BootActivity runs. After
        // idling 1.1 s, the intent the boot screen started is used to build the main activity.
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("isFristBoot", false).commit();
        FitDataManager fdm = FitManagerFactory.defaultDataManager();
        fdm.uploadSteps(0, 0, 2500, day(3) + " 09:00:00", 600, 1800, 90, "");
        fdm.uploadSteps(0, 0, 700, day(2) + " 10:00:00", 600, 500, 30, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(day(1) + " 23:00:00"), 3600, 32, 1, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(day(0) + " 00:00:00"), 5400, 64, 1, "");
        fdm.setKey();
        fdm.initSleepData();
        fdm.queryData();
        // realSteps holds today's count, which the steps page shows.
        FitUser.currentFitUser.setIntProperty("realSteps", 4321);

        Robolectric.buildActivity(BootActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FreshTimeActivity a = Robolectric.buildActivity(FreshTimeActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RunViewPager pager = (RunViewPager) a.findViewById(R.id.viewpager);
        View steps = pager.getChildAt(pager.getChildCount() - 1);
        View sleep = pager.getChildAt(0);
        // The pager's children are not in a fixed order, so the page holding steps_text is taken
        // as the steps page and the other as the sleep page.
        if (steps.findViewById(R.id.steps_text) == null) {
            View swap = steps;
            steps = sleep;
            sleep = swap;
        }
        assertEquals("4,321", text(a, steps, R.id.steps_text));
        assertEquals("54", text(a, steps, R.id.health_circle_text));
        assertEquals("0km", text(a, steps, R.id.value_km));
        assertEquals("0kcal", text(a, steps, R.id.value_cal));
        // Last night's sleep totals 3600 + 5400 = 9000 s.
        assertEquals(DateTools.secToTimeUnSec(9000), text(a, sleep, R.id.sleep_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mysleep_card_today).getVisibility());

        // Both cards open their details with today's date as the time extra, and the steps detail
        // is also built from that intent.
        steps.findViewById(R.id.ry_steps_data).performClick();
        Intent today = shadowOf(a).getNextStartedActivity();
        assertEquals(day(0), today.getStringExtra("time"));
        Robolectric.buildActivity(MyStepsDataActivity.class, today).setup();
        sleep.findViewById(R.id.ry_sleep_data).performClick();
        assertEquals(day(0), shadowOf(a).getNextStartedActivity().getStringExtra("time"));

        FitListView list = (FitListView) a.findViewById(R.id.myfitlist_view);
        // Two past days have steps, and row 1 holds three days ago, so the older day comes second.
        assertEquals(2, list.getListCount());
        View row = list.getChildAt(1);
        assertEquals(day(3), ((TextView) row.findViewById(R.id.date)).getText().toString());
        View swipe = ((LinearLayout) row.findViewById(R.id.item_layout)).getChildAt(0);
        // A drag from near the right edge through the middle to x = 10, ended by an up event,
        // opens that row's steps detail.
        swipe.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, swipe.getWidth() - 10));
        swipe.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, swipe.getWidth() / 2));
        swipe.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10));
        swipe.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MyStepsDataActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(day(3), detail.getStringExtra("time"));
        Robolectric.buildActivity(MyStepsDataActivity.class, detail).setup();
    }

    @Test
    public void theTabTakesEachBroadcastOnceAndASyncEndingAsItClosesDoesNotCrashIt() {
        FitManagerFactory.defaultDataManager().uploadSleepData(0, 0, DateTools.StringToDate(day(0) + " 00:00:00"), 5400, 64, 1, "");
        ActivityController<FreshTimeActivity> controller = Robolectric.buildActivity(FreshTimeActivity.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        HealthFragment tab = (HealthFragment) fragments.getFragments().get(0);
        // Counting the receivers for the unbind action before detach and after attach shows that
        // reattaching the tab registers no extra receiver.
        Intent unbind = new Intent("uikiwatch_action_unbind");
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(unbind).size();
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(unbind).size());

        // Sends a history-complete broadcast, destroys the activity 10 ms later, then idles 1.1 s;
        // the test passes as long as no delayed work throws once the activity is gone.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("UikiWatch.history.complete"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void theCameraOpensOnlyOnceItsPermissionsAreGranted() {
        FreshTimeActivity a = Robolectric.buildActivity(FreshTimeActivity.class).setup().get();
        HealthFragment tab = (HealthFragment) a.getSupportFragmentManager().getFragments().get(0);
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The first tap on the camera icon asks for permissions, which Robolectric records as a
        // started ACTION_REQUEST_PERMISSIONS intent.
        a.findViewById(R.id.icon_camera).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        // With camera denied, the result for request code 123 shows the request_camera_storage
        // toast and starts nothing.
        tab.onRequestPermissionsResult(123, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(a.getString(R.string.request_camera_storage), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // Once both permissions are granted in the shadow and the result reports both granted,
        // FitCameraActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        tab.onRequestPermissionsResult(123, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(FitCameraActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The app with the stand-in bound and synced by a pull on the Health tab: 3,456 steps yesterday
     * and two hours of light sleep early yesterday.
     */
    private static FreshTimeActivity synced() throws Exception {
        // The watch holds one step record and one sleep record from yesterday. It advertises, the
        // manager scans for a second, and then it binds to the device it found.
        StandInWatch standIn = new StandInWatch("UIKI H", "00:11:22:33:77:01", 0x0001, -50);
        standIn.addStepRecord(DateTools.StringToDate(day(1) + " 10:00:00"), 3456);
        standIn.addSleepRecord(DateTools.StringToDate(day(1) + " 01:00:00"), DateTools.StringToDate(day(1) + " 03:00:00"), 0x20);
        standIn.advertise(RuntimeEnvironment.getApplication());
        UikiWatchManager manager = com.belvovan.uikidata.datamanager.FitManagerFactory.defaultFitManager();
        manager.startScanBind();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        manager.bindDevices(manager.getCurrentUikiDevice(), new UikiWatchConfig());

        FreshTimeActivity a = Robolectric.buildActivity(FreshTimeActivity.class).setup().get();
        // Nothing is stored before the refresh, so the past-days list is empty.
        assertEquals(0, ((FitListView) a.findViewById(R.id.myfitlist_view)).getListCount());
        // SwipeRefreshLayout keeps its listener in a private field, and reflection reads it so
        // onRefresh can be called without a pull gesture. This relies on the support library's
        // field name; 3.5 s of idling then lets the sync run.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipe_layout))).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        return a;
    }

    @Test
    public void pullingToRefreshSyncsTheBoundWatchIntoThePastDays() throws Exception {
        FreshTimeActivity a = synced();
        // Yesterday is the single past day, and its steps detail shows the synced count.
        assertEquals(1, ((FitListView) a.findViewById(R.id.myfitlist_view)).getListCount());
        Intent intent = new Intent(a, MyStepsDataActivity.class).putExtra("time", day(1));
        View detail = Robolectric.buildActivity(MyStepsDataActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("3,456", text(a, detail, R.id.steps_count));
        assertEquals("2.42", text(a, detail, R.id.dis_count));
        assertEquals("149", text(a, detail, R.id.cal_count));
    }

    /** Taps the detail's date, picks yesterday on the calendar and hands its result back. */
    private static void pickYesterday(Activity detail) {
        // Tapping the date starts the calendar with an intent. After yesterday is picked,
        // receiveResult hands the calendar's result code and intent back to the detail, as
        // onActivityResult would.
        detail.findViewById(R.id.date).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        CalendarViewActivity calendar = Robolectric.buildActivity(CalendarViewActivity.class, intent).setup().get();
        HealthDetailTest.pick(calendar, HealthDetailTest.daysAgo(1));
        shadowOf(detail).receiveResult(intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
    }

    @Test
    public void theDetailsDateOpensTheCalendarAndThePickedDayMovesTheDayChart() throws Exception {
        FreshTimeActivity a = synced();
        a.findViewById(R.id.ry_steps_data).performClick();
        Activity steps = Robolectric.buildActivity(MyStepsDataActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        pickYesterday(steps);
        // Sleep from 01:00 to 03:00 is 7200 s.
        assertEquals("3,456", text(a, steps.getWindow().getDecorView(), R.id.steps_count));
        a.findViewById(R.id.ry_sleep_data).performClick();
        Activity sleep = Robolectric.buildActivity(MySleepDataActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        pickYesterday(sleep);
        assertEquals(DateTools.secToTimeUnSec(7200), text(a, sleep.getWindow().getDecorView(), R.id.sleep_count));
    }

    @Test
    public void aPastDaysCardsShareButtonOpensTheShareScreenWithItsChart() throws Exception {
        FreshTimeActivity a = synced();
        // findViewById returns the first item_layout, the row for yesterday, the only past day.
        // Its children 0 and 1 are the steps and sleep swipe views, and child 1 of each opens the
        // share screen.
        ViewGroup item = (ViewGroup) a.findViewById(R.id.myfitlist_view).findViewById(R.id.item_layout);
        int[] charts = {R.id.basestepchartview, R.id.basesleepchartview};
        for (int i = 0; i < charts.length; i++) {
            ViewGroup swipe = (ViewGroup) item.getChildAt(i);
            swipe.getChildAt(1).performClick();
            Activity share = Robolectric.buildActivity(ShareChartActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
            Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.image_chart)).getDrawable()).getBitmap();
            View chart = swipe.findViewById(charts[i]);
            // The share image's width x height must equal the chart's laid-out size, so the chart
            // is captured at its on-screen size.
            assertEquals(chart.getWidth() + "x" + chart.getHeight(), shown.getWidth() + "x" + shown.getHeight());
        }
    }
}
