/*
 * Robolectric tests of FitDataManager on its SQLite store. Step and sleep samples go in through
 * the manager's own upload calls. The tests check the day and week summary maps and the query
 * callbacks, which give one row per half-hour slot or per weekday. They also check the daily
 * totals table that queryData fills and resetData rebuilds, plus date lists, positions, cloud sync
 * of daily rows and alarms. Sleep samples are only seen by queries after setKey and then
 * initSleepData.
 */
package cn.daltetor.fitdata.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.sqlite.MyCursor;
import cn.daltetor.fitdata.datasource.FitDataListSource;
import cn.daltetor.fitdata.datasource.FitDataSource;
import cn.daltetor.fitdata.datasource.FitSQLCursorSource;
import cn.daltetor.fitdata.fituser.FitUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The fit.db jobs of FitDataManager, seeded through its own upload calls. The data lie in the
 * week that began on the Monday three weeks ago (mon), so that every day is before today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FitDataManagerTest {

    private FitDataManager fdm;
    private Date mon;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        fdm = new FitDataManager(app);
        // init sets FitUser.currentFitUser, which the next line and the steps_target values depend
        // on.
        new FitUser(app).init();
        FitUser.currentFitUser.setIntProperty("stepsTarget", 1000);
        Calendar c = Calendar.getInstance();
        // Going back 21 days, then to that week's Monday, then to midnight puts mon 21 to 27 days
        // before today, so days 0 to 6 are all past.
        c.add(Calendar.DATE, -21);
        mon = DateTools.initDate(DateTools.getFirstDayOfWeek(c.getTime()));
    }

    /**
     * Adds d calendar days to mon; the time stays at midnight.
     */
    private Date day(int d) {
        Calendar c = Calendar.getInstance();
        c.setTime(mon);
        c.add(Calendar.DATE, d);
        return c.getTime();
    }

    /**
     * Gives day d's date text followed by the hour and minute, with seconds fixed at 00.
     */
    private String at(int d, String hhmm) {
        return DateTools.formatDateUnTime(day(d)) + " " + hhmm + ":00";
    }

    /** Steps: Monday 1200 (on target), Tuesday 300, Thursday 500; target 1000. */
    private void seedSteps() {
        // The sixth and seventh arguments add up as distance and calories: Monday gets 500+400 =
        // 900 and 30+20 = 50.
        fdm.uploadSteps(0, 0, 700, at(0, "09:10"), 600, 500, 30, "");
        fdm.uploadSteps(0, 0, 500, at(0, "18:40"), 600, 400, 20, "");
        fdm.uploadSteps(0, 0, 300, at(1, "10:00"), 300, 200, 10, "");
        fdm.uploadSteps(0, 0, 500, at(3, "08:00"), 300, 350, 15, "");
    }

    /**
     * One night, marked at Monday 22:50, from 23:00 to Tuesday 02:00: 1 h shallow, 1.5 h deep,
     * 0.5 h awake. Its day is Tuesday, the day it ends.
     */
    private void seedSleep() {
        // The zero-length -32 sample is the mark before the night. The samples after it are typed
        // by status: 32 is shallow, 64 deep and 16 awake, with durations in seconds.
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(at(0, "22:50")), 0, -32, 1, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(at(0, "23:00")), 3600, 32, 1, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(at(1, "00:00")), 5400, 64, 1, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(at(1, "01:30")), 1800, 16, 1, "");
        // setKey must come before initSleepData; together they turn the raw samples into the
        // nights that the sleep queries read.
        fdm.setKey();
        fdm.initSleepData();
    }

    @Test
    public void stepsOfADayAndItsWeek() {
        seedSteps();
        HashMap<String, Object> monday = fdm.stepsMap(day(0));
        // 700 + 500 from Monday's two samples.
        assertEquals(1200, monday.get("steps"));
        assertEquals(900, monday.get("distance"));
        assertEquals(50, monday.get("calories"));
        assertEquals(1000, monday.get("steps_target"));

        // Day 2's week is mon's week. Steps are 1200+300+500 = 2000 and distance is 900+200+350 =
        // 1450. Only Monday reaches the target of 1000.
        HashMap<String, Object> week = fdm.stepsMapWeek(day(2));
        assertEquals(2000, week.get("steps"));
        assertEquals(1450, week.get("distance"));
        assertEquals(1, week.get("stepsTargetTimes"));
        // targetTimes is per day: 1 for Monday's 1200 and 0 for Tuesday's 300.
        assertEquals(1, fdm.queryStepsCountData(day(0)).get("targetTimes"));
        assertEquals(0, fdm.queryStepsCountData(day(1)).get("targetTimes"));
    }

    @Test
    public void uploadStepsKeepsTimeOrder() {
        fdm.uploadSteps(0, 0, 700, at(0, "09:10"), 600, 500, 30, "");
        // A sample at the same time as the last stored one is not stored, and neither is the
        // earlier one on the next line.
        fdm.uploadSteps(0, 0, 100, at(0, "09:10"), 600, 500, 30, "");
        fdm.uploadSteps(0, 0, 100, at(0, "08:00"), 600, 500, 30, "");
        // A sample an hour in the future is rejected as well.
        fdm.uploadSteps(0, 0, 100, DateTools.formatDate(new Date(System.currentTimeMillis() + 3600000)), 600, 500, 30, "");
        assertEquals(700, fdm.stepsMap(day(0)).get("steps"));
        // No row holds 100 steps, so all three later uploads were dropped and Monday stays at 700.
        assertFalse(fdm.isTableHasValueProvide(FitDataManager.TABLE_STEPS, "steps", 100));
    }

    @Test
    public void queryForDayAndWeek() {
        seedSteps();
        seedSleep();
        final List<FitDataSource> got = new ArrayList<FitDataSource>();
        FitDataManager.FitQueryCallback cb = new FitDataManager.FitQueryCallback() {
            @Override
            public void onQueryResult(boolean isSuccess, FitDataSource data, Object userTag) {
                got.add(data);
            }
        };
        // The third argument picks day (0) or week (1) and the fourth picks steps (0) or sleep
        // (2). The list is read straight after, so each callback is expected to have run in call
        // order.
        fdm.query(null, day(0), 0, 0, cb);
        fdm.query(null, day(0), 1, 0, cb);
        fdm.query(null, day(1), 0, 2, cb);
        fdm.query(null, day(1), 1, 2, cb);

        FitDataSource stepsDay = got.get(0);
        assertEquals(48, stepsDay.getCount());
        // 09:10 falls in slot 9*2 = 18 and 18:40 in slot 18*2+1 = 37; empty slots read 0.
        assertEquals(700, stepsDay.getIntValue(18, "steps"));
        assertEquals(500, stepsDay.getIntValue(37, "steps"));
        assertEquals(0, stepsDay.getIntValue(0, "steps"));

        FitDataSource stepsWeek = got.get(1);
        assertEquals(7, stepsWeek.getCount());
        assertEquals("Mon", stepsWeek.getStringValue(0, "title"));
        assertEquals("Sun", stepsWeek.getStringValue(6, "title"));
        assertEquals(300, stepsWeek.getIntValue(1, "steps"));
        assertEquals(500, stepsWeek.getIntValue(3, "steps"));

        FitDataSource sleepDay = got.get(2);
        // The three samples of the night; each end time is its start plus its duration, so 23:00 +
        // 3600 s gives 00:00.
        assertEquals(3, sleepDay.getCount());
        assertEquals(at(0, "23:00"), sleepDay.getStringValue(0, "starttime"));
        assertEquals(at(1, "00:00"), sleepDay.getStringValue(0, "endtime"));
        assertEquals(64, sleepDay.getIntValue(1, "sleepstatus"));

        FitDataSource sleepWeek = got.get(3);
        assertEquals(7, sleepWeek.getCount());
        // Tuesday's sleep time is shallow plus deep, 3600+5400 s = 9,000,000 ms. The 1800 s awake
        // is left out, and Monday has no night.
        assertEquals(9000000, sleepWeek.getIntValue(1, "sleepTime"));
        assertEquals(0, sleepWeek.getIntValue(0, "sleepTime"));
    }

    @Test
    public void sleepOfANightAndItsWeek() {
        seedSleep();
        HashMap<String, Object> night = fdm.sleepMap(day(1));
        assertEquals(DateTools.formatDateUnTime(day(1)), night.get("time"));
        assertEquals(3600000, night.get("sleepShallow"));
        assertEquals(5400000, night.get("sleepDeep"));
        assertEquals(1800000, night.get("sleepAwake"));
        // sleepTime (shallow + deep) is 9,000,000 ms. timeCount covers the whole 23:00 to 02:00
        // span including awake: 10,800,000 ms.
        assertEquals(9000000, night.get("sleepTime"));
        assertEquals(10800000, night.get("timeCount"));
        // The target is in seconds: 28800 s = 8 h, even though the durations in this map are in
        // milliseconds.
        assertEquals(28800, night.get("sleepTarget"));

        // 2.5 h of sleep is below the 8 h target.
        HashMap<String, Object> week = fdm.sleepMapWeek(day(4));
        // The week average always divides by 7, whatever the number of nights: 9,000,000 / 7 gives
        // 1,285,714 ms with integer division.
        assertEquals(9000000 / 7, week.get("avaSleepTime"));
        assertEquals(5400000 / 7, week.get("avaSleepDeep"));
        assertEquals(0, week.get("targetTimes"));
    }

    @Test
    public void aDayWithNoSleep() {
        seedSleep();
        // A day with no night gives zeros rather than missing keys, and the target is still filled
        // in.
        HashMap<String, Object> none = fdm.sleepMap(day(3));
        assertEquals(0, none.get("sleepTime"));
        assertEquals(0, none.get("timeCount"));
        assertEquals(28800, none.get("sleepTarget"));
        ArrayList<HashMap<String, Object>> list = fdm.sleepList(day(3));
        assertEquals(1, list.size());
        // A day with no sleep gives a single row with status 17, not an empty list.
        assertEquals(17, list.get(0).get("sleepstatus"));
    }

    @Test
    public void dailyTotalsAndTheirList() {
        seedSteps();
        seedSleep();
        // queryData writes one total per day with data, and queryFitDataList returns them newest
        // first: day 3, then day 1, then day 0.
        fdm.queryData();
        ArrayList<HashMap<String, Object>> days = fdm.queryFitDataList();
        assertEquals(3, days.size());
        assertEquals(DateTools.formatDateUnTime(day(3)), days.get(0).get("time"));
        assertEquals(500, days.get(0).get("steps"));
        // Day 3 had no night, so it has no sleep key at all.
        assertNull(days.get(0).get("sleep"));
        assertEquals(DateTools.formatDateUnTime(day(1)), days.get(1).get("time"));
        assertEquals(300, days.get(1).get("steps"));
        // The day's sleep is timeCount in seconds, awake time included: 10,800,000 ms / 1000 =
        // 10800.
        assertEquals(10800, days.get(1).get("sleep"));
        assertEquals(28800, days.get(1).get("sleepTarget"));
        assertEquals(1200, days.get(2).get("steps"));
        assertEquals(1000, days.get(2).get("stepsTarget"));

        // A second run adds only days after the last total.
        fdm.uploadSteps(0, 0, 40, at(5, "12:00"), 60, 30, 2, "");
        // The second run adds only day 5, the one after the last stored total, giving four rows
        // with day 5 first.
        fdm.queryData();
        assertEquals(4, fdm.queryFitDataList().size());
        assertEquals(40, fdm.queryFitDataList().get(0).get("steps"));
    }

    @Test
    public void laterRunsWriteNoSleeplessDay() {
        seedSteps();
        fdm.queryData();
        // Day 4 holds only marks; the night after it is 1.5 h, its day is day 6.
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(at(4, "23:00")), 0, -32, 1, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(at(5, "22:50")), 0, -32, 1, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(at(5, "23:00")), 3600, 32, 1, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(at(6, "00:00")), 1800, 64, 1, "");
        fdm.setKey();
        fdm.initSleepData();
        fdm.queryData();
        ArrayList<HashMap<String, Object>> days = fdm.queryFitDataList();
        // Three step days plus day 6; day 4 and day 5 get no row from this run.
        assertEquals(4, days.size());
        assertEquals(DateTools.formatDateUnTime(day(6)), days.get(0).get("time"));
        // 3600 s shallow plus 1800 s deep ends on day 6, giving 5400 s.
        assertEquals(5400, days.get(0).get("sleep"));
    }

    @Test
    public void aQueryClosesTheCursorItReplaces() {
        final List<Cursor> made = new ArrayList<Cursor>();
        // The factory records each cursor the database makes, so the test can check later whether
        // the first one was closed.
        SQLiteDatabase db = SQLiteDatabase.create(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String table, SQLiteQuery query) {
                made.add(new SQLiteCursor(driver, table, query));
                return made.get(made.size() - 1);
            }
        });
        db.execSQL("CREATE TABLE t(id INTEGER PRIMARY KEY)");
        MyCursor cursor = new MyCursor(db);
        // The first query opens a cursor; the second must close it before replacing it.
        cursor.rawQureyTableName("t");
        cursor.rawQuery("SELECT * FROM t");
        assertTrue(made.get(0).isClosed());
    }

    @Test
    public void sourcesReadRowsByPositionAndEndAfterTheLast() {
        MatrixCursor c = new MatrixCursor(new String[]{"steps"});
        c.addRow(new Object[]{100});
        c.addRow(new Object[]{200});
        FitSQLCursorSource sql = new FitSQLCursorSource(new Date(), 0, 0, c);
        // The cursor now sits on the second row, yet the read at position 0 gives 100, so reads go
        // by the position argument, not the cursor's place.
        sql.moveToFirst();
        sql.moveToNext();
        assertEquals(100, sql.getIntValue(0, "steps"));

        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        rows.add(new HashMap<String, Object>());
        FitDataListSource list = new FitDataListSource(new Date(), 0, 0, rows);
        // With one row, the first moveToNext succeeds and the second reports the end.
        assertTrue(list.moveToNext());
        assertFalse(list.moveToNext());
    }

    @Test
    public void resetDataRebuildsTheTotals() {
        seedSteps();
        seedSleep();
        fdm.queryData();
        // Overwrites every stored total so that resetData can be seen rebuilding them from the raw
        // samples.
        fdm.db.execSQL("UPDATE fit_day_type_data SET sum = 1");
        fdm.resetData();
        ArrayList<HashMap<String, Object>> days = fdm.queryFitDataList();
        assertEquals(3, days.size());
        assertEquals(500, days.get(0).get("steps"));
        assertEquals(10800, days.get(1).get("sleep"));
        assertEquals(1200, days.get(2).get("steps"));
        // The night itself survives the reset with its 9,000,000 ms sleep time.
        assertEquals(9000000, fdm.sleepMap(day(1)).get("sleepTime"));
    }

    @Test
    public void dateListsAndPositions() {
        seedSteps();
        seedSleep();
        Date today = DateTools.initDate(new Date());
        // The step-day list runs oldest first, from the first day with data (day 0) to today.
        List<Date> steps = fdm.dateList(0, 0);
        assertEquals(DateTools.formatDate(day(0)), DateTools.formatDate(steps.get(0)));
        assertEquals(DateTools.formatDate(today), DateTools.formatDate(steps.get(steps.size() - 1)));
        // The sleep list starts at day 1, the first night, and also runs to today, so it holds one
        // fewer date.
        List<Date> sleep = fdm.dateList(0, 2);
        assertEquals(DateTools.formatDate(day(1)), DateTools.formatDate(sleep.get(0)));
        assertEquals(steps.size() - 1, sleep.size());
        // mon's week and the three weeks after it, up to the current week, give 4 entries.
        List<Date> weeks = fdm.dateList(1, 0);
        assertEquals(4, weeks.size());
        assertEquals(DateTools.formatDate(day(0)), DateTools.formatDate(weeks.get(0)));

        // dateListByAll is newest first and as long as the step-day list.
        List<Date> all = fdm.dateListByAll();
        assertEquals(DateTools.formatDate(today), DateTools.formatDate(all.get(0)));
        assertEquals(DateTools.formatDate(day(0)), DateTools.formatDate(all.get(all.size() - 1)));
        assertEquals(steps.size(), all.size());

        // Day 3 sits at index 3 of the step list but at index 2 of the sleep list, which starts at
        // day 1.
        assertEquals(3, fdm.posDate(day(3), 0, 0));
        assertEquals(2, fdm.posDate(day(3), 0, 2));
    }

    @Test
    public void emptyDatabase() {
        // With nothing stored, every map still holds 0 rather than null.
        assertEquals(0, fdm.stepsMap(new Date()).get("steps"));
        assertEquals(0, fdm.stepsMapWeek(new Date()).get("stepsTargetTimes"));
        assertEquals(0, fdm.sleepMap(new Date()).get("sleepTime"));
        assertEquals(0, fdm.sleepMapWeek(new Date()).get("avaSleepTime"));
        assertEquals(0, fdm.dateList(0, 2).size());
        // With no data, both the all-date list and the step-day list still hold today; the sleep
        // list stays empty.
        assertEquals(1, fdm.dateListByAll().size());
        assertEquals(1, fdm.dateList(0, 0).size());
        fdm.queryData();
        assertEquals(0, fdm.queryFitDataList().size());
    }

    @Test
    public void sleepOnlyOrOnlyAwakeMarks() {
        // Only marks are uploaded, with no sleep samples, so no night is formed.
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(at(2, "23:00")), 0, -32, 1, "");
        fdm.uploadSleepData(0, 0, DateTools.StringToDate(at(2, "23:30")), 0, -16, 1, "");
        fdm.setKey();
        fdm.initSleepData();
        assertEquals(0, fdm.dateList(0, 2).size());
        List<Date> all = fdm.dateListByAll();
        // The marks still count for the all-date list, which reaches back to day 2 as its oldest
        // entry.
        assertEquals(DateTools.formatDate(day(2)), DateTools.formatDate(all.get(all.size() - 1)));
    }

    @Test
    public void dailyRowsAreSentOnceMarkedSynced() throws Exception {
        // The cloud client must be set up before a sync can send anything.
        AVOSCloud.initialize(RuntimeEnvironment.getApplication(), "id", "key");
        fdm.setFitDaySteps(0, 0, 1200, DateTools.formatDateUnTime(day(0)), 900, 50, 1000, true, "", false, false);
        fdm.syncFitDaySteps();
        // The second sync sends nothing, so only one object reaches the table.
        fdm.syncFitDaySteps();
        List<AVObject> sent = new AVQuery<AVObject>("UIKIFITDATA").find();
        assertEquals(1, sent.size());
        JSONObject row = new JSONArray((String) sent.get(0).get("json_data")).getJSONObject(0);
        // The row was sent already flagged as synced, and the local row reads 1 as well.
        assertEquals("1", row.getString("isSync"));
        assertEquals(1200, row.getInt("steps"));
        assertEquals(1, fdm.queryFitDayDataList().get(0).get("isSync"));
    }

    @Test
    public void alarms() {
        // The arguments include the hour, minute, a flag, a label and a mode; the list shows the
        // time as zero-padded "07:30".
        fdm.addAlarm(0, 0, 7, 30, true, "up", 129);
        fdm.addAlarm(0, 0, 22, 5, false, "bed", 128);
        List<Map<String, Object>> list = fdm.alarmList();
        assertEquals(2, list.size());
        assertEquals("07:30", list.get(0).get("time"));
        assertEquals(129, list.get(0).get("mode"));
        int up = (Integer) list.get(0).get("alarmid");
        int bed = (Integer) list.get(1).get("alarmid");

        // The four-argument update sets time and mode, updateAlarmNoMode sets only the time, and
        // the two-argument update sets only the mode.
        fdm.updateAlarm(up, 6, 45, 131);
        fdm.updateAlarmNoMode(bed, 23, 0);
        fdm.updateAlarm(bed, 0);
        list = fdm.alarmList();
        assertEquals(6, list.get(0).get("timehour"));
        assertEquals(45, list.get(0).get("timemin"));
        assertEquals(131, fdm.getAlarmMode(up));
        assertEquals("23:00", list.get(1).get("time"));
        assertEquals(0, fdm.getAlarmMode(bed));

        fdm.deleteAlarm(up);
        assertEquals(1, fdm.alarmList().size());
        // A deleted alarm's mode reads as 255.
        assertEquals(255, fdm.getAlarmMode(up));
    }
}
