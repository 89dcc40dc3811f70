/*
 * Tests the step and sleep detail activities and the calendar picker. Each detail activity is
 * started with a day in its time extra, and charts are read from whichever ViewPager page is
 * currently on screen. Week mode is chosen through the title bar's popup. Days are counted back
 * from the current date, and the calendar helper moves back one month when the target day lies in
 * the previous month.
 */
package com.cymelio.freshtime.ui.health;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitDataManager;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.fitdata.fituser.FitUser;

import com.cymelio.fitdataview.fitchartview.base.ChartData;
import com.cymelio.fitdataview.fitchartview.chart.FitSleepChartView;
import com.cymelio.fitdataview.fitchartview.chart.FitSleepWeekChartView;
import com.cymelio.fitdataview.fitchartview.chart.FitStepsChartView;
import com.cymelio.fitdataview.fitchartview.chart.calendar.MyCalendarView;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.ui.health.sleep.MySleepDataActivity;
import com.cymelio.freshtime.ui.health.steps.MyStepsDataActivity;

import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The step and sleep detail screens and the calendar picker over data stored through
 * FitDataManager's own upload calls: 1,200 steps three days ago and the night that ends two days
 * ago (1 h light and 1.5 h deep sleep).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthDetailTest {

    /**
     * Calendar set to now minus back days; Calendar.add rolls month and year over as needed.
     */
    static Calendar daysAgo(int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -back);
        return c;
    }

    /**
     * Date-only string in DateTools.formatDateUnTime form, used both for uploads and for the time
     * extra.
     */
    private static String day(int back) {
        return DateTools.formatDateUnTime(daysAgo(back).getTime());
    }

    /**
     * Uploads 700 steps at 09:10 and 500 at 18:40 three days ago, 1,200 in all. Then the night: a
     * zero-length record at 22:50, 3600 s from 23:00 with flag 32, and 5400 s from midnight with
     * flag 64. setKey, initSleepData and queryData follow.
     */
    @Before
    public void setUp() {
        FitManagerFactory.load(RuntimeEnvironment.getApplication());
        FitUser.currentFitUser.init();
        FitDataManager fdm = FitManagerFactory.defaultDataManager();
        fdm.uploadSteps(0, 0, 700, day(3) + " 09:10:00", 600, 500, 30, "");
        fdm.uploadSteps(0, 0, 500, day(3) + " 18:40:00", 600, 400, 20, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(day(3) + " 22:50:00"), 0, -32, 1, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(day(3) + " 23:00:00"), 3600, 32, 1, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(day(2) + " 00:00:00"), 5400, 64, 1, "");
        fdm.setKey();
        fdm.initSleepData();
        fdm.queryData();
    }

    /**
     * Builds and sets up the activity with the day in the time extra, which picks the day the
     * detail opens on.
     */
    private static <T extends Activity> T start(Class<T> cls, String time) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("time", time);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The chart on the pager's current page. */
    private static <T extends View> T shown(Activity a, Class<T> chartClass) {
        // Idles first so pages added by posted work exist. Pages sit side by side with page i at
        // left = i * pager width, so the page whose left equals currentItem * width is the one on
        // screen; for example, item 2 on a 480-wide pager sits at 960.
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) a.findViewById(R.id.fit_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return chartClass.cast(page);
            }
        }
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    /** Picks "week" in the title bar's popup. */
    private static void week(Activity a) {
        // Tapping the title opens a popup, and its week entry is clicked inside the latest
        // PopupWindow's content; idling afterwards runs the work that click posted.
        a.findViewById(R.id.rl_title).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_week).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String header(Calendar c) {
        // Formats year/month/day without zero padding, adding 1 because Calendar months count from
        // 0; for example, month index 2 is written as 3.
        return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void stepsDetailShowsTheDayOfHalfHourBarsAndTheArrowsMoveTheDate() {
        MyStepsDataActivity a = start(MyStepsDataActivity.class, day(3));
        assertEquals("1,200", text(a, R.id.steps_count));
        assertEquals(header(daysAgo(3)), text(a, R.id.date));
        XYSeries bars = ChartData.series(shown(a, FitStepsChartView.class), 0);
        // A day has 48 half-hour bars: 09:10 falls in bar 9*2 = 18 and 18:40 in bar 18*2+1 = 37.
        assertEquals(48, bars.getItemCount());
        assertEquals(700, bars.getY(18), 0);
        assertEquals(500, bars.getY(37), 0);

        // The right arrow moves one day forward, to two days ago, which has no steps; the left
        // arrow moves back again.
        a.findViewById(R.id.set_right).performClick();
        assertEquals(header(daysAgo(2)), text(a, R.id.date));
        assertEquals("0", text(a, R.id.steps_count));
        a.findViewById(R.id.set_left).performClick();
        assertEquals("1,200", text(a, R.id.steps_count));

        // In week mode the chart has seven bars, and the total still shows the 1,200 steps.
        week(a);
        assertEquals(7, ChartData.series(shown(a, FitStepsChartView.class), 0).getItemCount());
        assertEquals("1,200", text(a, R.id.steps_count));
    }

    @Test
    public void sleepDetailShowsTheNightAndItsWeek() {
        MySleepDataActivity a = start(MySleepDataActivity.class, day(2));
        // The night opened by its end day starts at 23:00, not at the zero-length 22:50 record.
        // Its total is 3600 + 5400 = 9000 s, and deep sleep is 5400 s.
        assertEquals("23:00", shown(a, FitSleepChartView.class).getStartTime());
        assertEquals(DateTools.secToTimeUnSec(9000), text(a, R.id.sleep_count));
        assertEquals(DateTools.secToTimeUnSec(5400), text(a, R.id.value_deep));

        week(a);
        shown(a, FitSleepWeekChartView.class);
        // The week value is the night's 9000 s spread over seven days: 9000 / 7 = 1285 s in
        // integer division.
        assertEquals(DateTools.secToTimeUnSec(9000 / 7), text(a, R.id.sleep_count));
    }

    /** Taps a day of the calendar's month grid, going back a month when needed. */
    static void pick(CalendarViewActivity a, Calendar c) {
        // Only the month is compared, and one click on the header's first child goes back one
        // month, so the target must lie in the current or the previous month.
        MyCalendarView calendar = (MyCalendarView) a.findViewById(R.id.mycalendar);
        if (c.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
        }
        // Clicks the first cell, row by row, whose text equals the day number; if no cell matches,
        // nothing is clicked.
        ViewGroup grid = (ViewGroup) calendar.getChildAt(1);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (((TextView) row.getChildAt(i)).getText().toString().equals("" + c.get(Calendar.DAY_OF_MONTH))) {
                    row.getChildAt(i).performClick();
                    return;
                }
            }
        }
    }

    @Test
    public void calendarReturnsADayWithDataAndRefusesOneBeforeIt() {
        // Twenty days ago comes before the earliest data, three days ago, so the calendar shows a
        // toast and stays open.
        CalendarViewActivity a = Robolectric.buildActivity(CalendarViewActivity.class).setup().get();
        pick(a, daysAgo(20));
        assertFalse(a.isFinishing());
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());

        a = Robolectric.buildActivity(CalendarViewActivity.class).setup().get();
        // A day with data finishes the calendar with result code 1 and a serializable date extra
        // whose toString equals the formatted day.
        pick(a, daysAgo(3));
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(day(3), shadowOf(a).getResultIntent().getSerializableExtra("date").toString());
    }
}
