/*
 * Checks the chart views against hand-built data sources with no database. Each test fills rows of
 * HashMaps and passes them to setData. It lays the view out at a fixed pixel size with layout, so
 * touch x can be mapped to a data slot. It then sends synthetic touches and reads the marker text,
 * the dataset or the renderer. Later tests cover long-press scrubbing inside a parent, touches
 * before any data, and the heartbeat title colour.
 */
package com.cymelio.fitdataview.fitchartview.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import cn.daltetor.fitdata.datasource.FitDataListSource;

import com.cymelio.fitdataview.fitchartview.chart.FitHeartbeatChartView;
import com.cymelio.fitdataview.fitchartview.chart.FitSleepChartView;
import com.cymelio.fitdataview.fitchartview.chart.FitSleepWeekChartView;
import com.cymelio.fitdataview.fitchartview.chart.FitStepsChartView;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The charts draw what their data source holds, and the scrub marker reads the row under the finger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FitChartViewTest {
    /**
     * The Robolectric application context, shared by every view built in this class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures with EXACTLY specs and then lays out at (0,0). Without both, the chart has no size
     * and touch positions map to no slot.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Down and event time are both now; y is fixed at 100 and metaState is 0, so only x varies
     * between calls.
     */
    private static MotionEvent touch(int action, float x) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, 100, 0);
    }

    private static MotionEvent down(float x) {
        return touch(MotionEvent.ACTION_DOWN, x);
    }

    /**
     * Forty-eight half-hour slots cover a day. Only slot 17 has steps (900), plus a time and
     * calories; every other slot has 0 steps and no time.
     */
    @Test
    public void stepsDayChartDrawsOneBarPerHalfHourAndScrubsTheSlotUnderTheFinger() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < 48; i++) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("steps", i == 17 ? 900 : 0);
            row.put("title", "");
            if (i == 17) {
                row.put("time", "2026-12-15 08:40:00");
                row.put("calories", "35");
            }
            rows.add(row);
        }
        FitStepsChartView chart = new FitStepsChartView(context);
        chart.setChartType(new Date(), 0, 0);
        chart.setData(new FitDataListSource(new Date(), 0, 0, rows), context);
        layout(chart, 490, 400);

        XYSeries series = chart.mDataset.getSeriesAt(0);
        assertEquals(48, series.getItemCount());
        assertEquals(900, series.getY(17), 0);
        // The asserted axis top of 1200 sits above the highest bar, 900.
        assertEquals(1200, chart.renderer.getYAxisMax(), 0);

        // x runs from -1 to 48 over 490 px: slot i is at (i + 1) * 10 px.
        chart.dispatchTouchEvent(down(180));
        // 180 px is (17 + 1) * 10, slot 17, so the marker shows that row's calories, steps and its
        // own time.
        assertEquals("35kcal 900steps(08:40)", chart.lineViewText.getText().toString());
        chart.dispatchTouchEvent(down(50));
        // 50 px is slot 4, which has no time field. The label is 4 half hours = 2:00, built from
        // the slot index.
        assertEquals("0kcal 0steps(2:00)", chart.lineViewText.getText().toString());
        // A position of 2 lies left of slot 0 (10 px), and the lookup returns -1 for no row.
        assertEquals(-1, chart.thePoint(2, chart.graphicalView));
    }

    /**
     * Seven days from 2026-12-07. Awake grows by 10 minutes a day and deep by 30 minutes a day,
     * while shallow stays at one hour.
     */
    @Test
    public void sleepWeekChartStacksSevenDaysAndScrubsTheDayUnderTheFinger() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("time", String.format("2026-12-%02d", 7 + i));
            row.put("sleepAwake", 600000 * i);
            row.put("sleepShallow", 3600000);
            row.put("sleepDeep", 1800000 * i);
            rows.add(row);
        }
        FitSleepWeekChartView chart = new FitSleepWeekChartView(context);
        chart.setData(new FitDataListSource(new Date(), 1, 2, rows), context);
        layout(chart, 400, 400);
        GraphicalView gview = (GraphicalView) chart.getChildAt(0);

        // Days sit at x = 1..7 on an axis from 0 to 8: 50 px per day.
        chart.dispatchTouchEvent(down(200));
        String tip = chart.lineViewText.getText().toString();
        assertTrue(tip, tip.startsWith("2026-12-10 "));
        assertEquals(3, gview.getPointIndex(200));
        // 350 px / 50 = x 7, index 6, which is 2026-12-13.
        chart.dispatchTouchEvent(down(350));
        assertTrue(chart.lineViewText.getText().toString().startsWith("2026-12-13 "));
    }

    /**
     * The FrameLayout stands in for a pager. It records the last value the chart passes to
     * requestDisallowInterceptTouchEvent, so the test can see when the parent is locked out.
     */
    @Test
    public void aLongPressScrubKeepsThePagerFromTakingTheTouchUntilTheFingerLifts() {
        final boolean[] disallowed = {false};
        FrameLayout pager = new FrameLayout(context) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        HashMap<String, Object> row = new HashMap<>();
        row.put("steps", 10);
        row.put("title", "Mon");
        row.put("time", "2026-12-07");
        rows.add(row);
        FitStepsChartView chart = new FitStepsChartView(context);
        chart.setChartType(new Date(), 1, 0);
        chart.setData(new FitDataListSource(new Date(), 1, 0, rows), context);
        pager.addView(chart);
        layout(pager, 200, 200);

        // A plain touch-down must leave the parent free to intercept.
        chart.dispatchTouchEvent(down(100));
        assertFalse(disallowed[0]);
        // Only after a long click does a move lock the parent out and show the scrub line.
        chart.graphicalView.performLongClick();
        chart.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100));
        assertTrue(disallowed[0]);
        assertEquals(View.VISIBLE, chart.lineView.getVisibility());
        // Lifting the finger hides the line again.
        chart.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        assertEquals(View.INVISIBLE, chart.lineView.getVisibility());
        disallowed[0] = false;
        // A fresh down and move with no long click must not lock the parent again, so the scrub
        // state does not carry over from the earlier gesture.
        chart.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        chart.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120));
        assertFalse(disallowed[0]);
    }

    /**
     * There is no assertion. The test passes as long as none of the three empty charts throws on a
     * touch.
     */
    @Test
    public void chartsTouchedBeforeTheyHaveDataIgnoreTheTouch() {
        new FitSleepChartView(context).dispatchTouchEvent(down(50));
        new FitSleepWeekChartView(context).dispatchTouchEvent(down(50));
        new FitStepsChartView(context).dispatchTouchEvent(down(50));
    }

    @Test
    public void heartbeatChartDrawsItsRowTitlesInAColourThatShowsOnItsBackground() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        HashMap<String, Object> row = new HashMap<>();
        row.put("heartbeat", 70);
        row.put("title", "Mon");
        rows.add(row);
        FitHeartbeatChartView chart = new FitHeartbeatChartView(context);
        chart.setData(new FitDataListSource(new Date(), 1, 1, rows), context);
        layout(chart, 200, 200);
        final List<Integer> colors = new ArrayList<>();
        // The canvas subclass records the paint colour of each drawText call instead of drawing
        // text.
        chart.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        // The only text drawn is the single row title "Mon"; its colour must differ from the
        // renderer background.
        assertEquals(1, colors.size());
        assertTrue(colors.get(0) != chart.renderer.getBackgroundColor());
    }
}
