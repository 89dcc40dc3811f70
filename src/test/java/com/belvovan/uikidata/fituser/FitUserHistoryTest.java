package com.belvovan.uikidata.fituser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikible.watch.UikiWatchConfig;
import com.belvovan.uikible.watch.UikiWatchManager;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.uiki.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.daltetor.comm.DateTools;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FitUserHistoryTest {

    @Test
    public void syncedHistoryIsStoredInFitDb() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manager is a static singleton; clearing it makes the load below build a new one for
        // this test.
        UikiWatchManager.mUikiWatchManager = null;
        // The data-side factory is loaded as well, because the assertions read its data manager's
        // database.
        cn.daltetor.fitdata.datamanager.FitManagerFactory.load(app);
        FitManagerFactory.load(app);
        // Builds 00:30:00.000 today, with seconds and milliseconds zeroed, so the formatted time
        // stored in the database can be matched exactly.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 30);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date steps = cal.getTime();
        // The sleep record starts one hour (3,600,000 ms) after the step record.
        Date sleep = new Date(steps.getTime() + 3600000L);
        // Name, address, the same company-id slot that PhoneAlertsTest's start passes, and signal
        // level -50.
        StandInWatch standIn = new StandInWatch("UIKI D", "00:11:22:33:99:01", 0x0001, -50);
        standIn.addStepRecord(steps, 1234);
        // The sleep period is one hour long, so the stored sleepDuration is expected to be 3600
        // (3,600,000 ms / 1000).
        standIn.addSleepRecord(sleep, new Date(sleep.getTime() + 3600000L), 0x20);
        standIn.advertise(app);
        UikiWatchManager manager = FitManagerFactory.defaultFitManager();
        manager.startScanBind();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        UikiWatch watch = manager.getCurrentUikiDevice();
        manager.bindDevices(watch, new UikiWatchConfig());

        watch.getHistoryData();
        // The history reply is handled on the main looper, so it is run before the tables are
        // queried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Cursor c = cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().db
                .rawQuery("SELECT steps, time FROM Steps", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1234, c.getInt(0));
        // Times are stored as text in the DateTools format, so the expected value is formatted the
        // same way.
        assertEquals(DateTools.formatDate(steps), c.getString(1));
        c.close();
        c = cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().db
                .rawQuery("SELECT timeToSleep, sleepDuration, sleepState FROM SleepData", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(DateTools.formatDate(sleep), c.getString(0));
        assertEquals(3600, c.getInt(1));
        assertEquals(0x20, c.getInt(2));
        c.close();
    }
}
