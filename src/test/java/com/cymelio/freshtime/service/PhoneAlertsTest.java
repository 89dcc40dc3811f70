package com.cymelio.freshtime.service;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static com.belvovan.uikible.ble.utils.WatchCmds.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import cn.daltetor.fitdata.cache.CacheManager;
import cn.daltetor.fitdata.fituser.FitUser;

import com.belvovan.uikible.watch.UikiWatchConfig;
import com.belvovan.uikible.watch.UikiWatchManager;
import com.belvovan.uikidata.datamanager.CalendarEventTest;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;
import com.cymelio.freshtime.ui.me.mysetting.MyEventActivity;
import com.uiki.standin.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/**
 * Calls, notifications and calendar events reach the stand-in watch, from the app's start (main screen → WatchService).
 * The settings are put straight into the preferences and cache that the settings screen writes.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAlertsTest {
    /**
     * Filled in setUp and start, and read by every helper.
     */
    private Application app;
    private StandInWatch watch;
    /**
     * Null until start runs, and set to null again once a test destroys the service itself.
     */
    private ServiceController<WatchService> watchService;

    /**
     * Contacts are numbered by list position starting at 1: Ann "111" is 1 and Bob "222" is 2,
     * which is how the tests expect inCall(1) and inCall(2).
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UikiWatchManager.mUikiWatchManager = null;
        FitManagerFactory.load(app);
        new CacheManager(app).setStringToCache("[{\"name\":\"Ann\",\"number\":\"111\"},{\"name\":\"Bob\",\"number\":\"222\"}]", "contactlist");
        prefs().putBoolean("checkIncall", true).commit();
    }

    @After
    public void tearDown() {
        // Tests that fail before start, or that destroy the service themselves, leave this null.
        if (watchService != null) {
            watchService.destroy();
        }
    }

    /**
     * Each call opens a new editor; changes only take effect once commit runs.
     */
    private android.content.SharedPreferences.Editor prefs() {
        return app.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Binds the stand-in (company id 0x8002: value-1 watch; others: value 0) and opens the main screen. */
    private void start(int companyId) throws Exception {
        // The same name and address for each test; only the company id changes which command set
        // is expected.
        watch = new StandInWatch("UIKI Watch", "00:11:22:33:66:01", companyId, -50);
        watch.advertise(app);
        UikiWatchManager manager = FitManagerFactory.defaultFitManager();
        manager.startScanBind();
        idle(1000);
        manager.bindDevices(manager.getCurrentUikiDevice(), new UikiWatchConfig());
        idle(100);
        Robolectric.buildActivity(FreshTimeActivity.class).setup();
        Intent started;
        // Skips other services the main screen starts until WatchService appears. If the queue
        // runs out first, started is null and the loop fails with an exception.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(WatchService.class.getName()));
        // startCommand runs with flags 0 and start id 1. repeatedStarts... sends id 2 later.
        watchService = Robolectric.buildService(WatchService.class, started).create().startCommand(0, 1);
        // Drops the frames sent during binding and startup, so assertions see only alert traffic.
        watch.received.clear();
    }

    /**
     * Sets the call state on the service's shadow telephony manager, then idles 100 ms so the
     * listener can react.
     */
    private void call(int state, String number) {
        TelephonyManager telephony = (TelephonyManager) watchService.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state, number);
        idle(100);
    }

    /**
     * Matches both the count and the order of frames. With no arguments it asserts that nothing
     * was sent. It clears the list either way.
     */
    private void assertFrames(byte[]... frames) {
        assertEquals(frames.length, watch.received.size());
        for (int i = 0; i < frames.length; i++) {
            assertArrayEquals(frames[i], watch.received.get(i));
        }
        watch.received.clear();
    }

    @Test
    public void contactCallSendsItsIndexThenStopOnceWhenAnsweredAndEnded() throws Exception {
        start(0x8002);
        call(CALL_STATE_RINGING, "222");
        // "222" is Bob, the second contact, so the call frame carries index 2.
        assertFrames(getCMD_inCall(2));
        call(CALL_STATE_OFFHOOK, null);
        // Answering sends nothing. Only the return to idle sends stop, and it sends it once.
        call(CALL_STATE_IDLE, null);
        assertFrames(getCMD_stopCall());

        call(CALL_STATE_RINGING, "111");
        call(CALL_STATE_IDLE, null);
        // A call that rings and ends without an answer also ends with a stop frame.
        assertFrames(getCMD_inCall(1), getCMD_stopCall());
    }

    @Test
    public void unknownNumberSendsZeroUnlessOtherCallsAreOffAndNothingWhenSwitchedOff() throws Exception {
        start(0x8002);
        call(CALL_STATE_RINGING, "999");
        call(CALL_STATE_IDLE, null);
        // An unknown number is sent with index 0 while the other-calls flag is unset.
        assertFrames(getCMD_inCall(0), getCMD_stopCall());

        prefs().putBoolean("isNeedOtherCall", true).commit();
        call(CALL_STATE_RINGING, "999");
        // With isNeedOtherCall set, an unknown number sends nothing, but a contact still sends its
        // index.
        assertFrames();
        call(CALL_STATE_RINGING, "111");
        assertFrames(getCMD_inCall(1));
        call(CALL_STATE_IDLE, null);

        prefs().putBoolean("checkIncall", false).commit();
        // The idle above sent an unasserted stop frame; clearing it keeps the next check exact.
        watch.received.clear();
        call(CALL_STATE_RINGING, "111");
        assertFrames();
    }

    @Test
    public void delayedAlertComesAfterTheDelayAndNotForACallEndedBefore() throws Exception {
        // A delay of 5, read by the test as seconds, holds the call frame back.
        prefs().putInt("delaytime", 5).commit();
        start(0x8002);
        call(CALL_STATE_RINGING, "222");
        idle(4000);
        // 100 ms plus 4000 ms is still under 5 s, so nothing has been sent yet.
        assertFrames();
        idle(1000);
        // At 5100 ms the delayed call frame arrives.
        assertFrames(getCMD_inCall(2));
        call(CALL_STATE_IDLE, null);
        assertFrames(getCMD_stopCall());

        call(CALL_STATE_RINGING, "222");
        idle(2000);
        call(CALL_STATE_IDLE, null);
        idle(5000);
        // A call that ends 2 s into the 5 s delay gets only its stop frame. The pending call frame
        // never follows, even after 5 s more.
        assertFrames(getCMD_stopCall());
    }

    @Test
    public void valueZeroWatchVibratesAndIsConnectedFirstWhenDown() throws Exception {
        // With company id 0x0001, a ring sends a vibrate frame instead of a call index, and idle
        // sends nothing.
        start(0x0001);
        call(CALL_STATE_RINGING, "222");
        assertFrames(getCMD_setVibrate());
        call(CALL_STATE_IDLE, null);
        assertFrames();

        FitManagerFactory.defaultFitManager().getCurrentUikiDevice().disconnect();
        idle(100);
        // Frames already received are counted, so only those sent after the disconnect are
        // searched.
        int sent = watch.received.size();
        call(CALL_STATE_RINGING, "222");
        idle(1000);
        assertEquals(false, FitManagerFactory.defaultFitManager().getCurrentUikiDevice().isActive());
        // The Health tab also talks to the watch once it is ready again (version, step output).
        boolean vibrated = false;
        for (byte[] frame : watch.received.subList(sent, watch.received.size())) {
            vibrated |= java.util.Arrays.equals(getCMD_setVibrate(), frame);
        }
        assertTrue(vibrated);
    }

    @Test
    public void repeatedStartsKeepOneReceiverThatDestroyRemoves() throws Exception {
        start(0x0001);
        // A second start command, id 2, must not register a second receiver.
        watchService.startCommand(0, 2);
        assertEquals(1, watchServiceReceivers());
        watchService.destroy();
        // Cleared so tearDown does not destroy the service twice.
        watchService = null;
        assertEquals(0, watchServiceReceivers());
    }

    /**
     * Counts the registered receivers whose class is nested inside WatchService, such as anonymous
     * or inner receivers.
     */
    private int watchServiceReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            n += wrapper.broadcastReceiver.getClass().getEnclosingClass() == WatchService.class ? 1 : 0;
        }
        return n;
    }

    @Test
    public void phoneReceiverVibratesOnRingWhenCallAlarmIsOn() throws Exception {
        start(0x8002);
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        app.sendBroadcast(ringing);
        idle(100);
        // With the call-alarm property unset, a ringing broadcast sends nothing.
        assertFrames();

        FitUser.currentFitUser.setIntProperty("SmartFitKeyEnableCallAlarm", 3);
        app.sendBroadcast(ringing);
        idle(100);
        assertFrames(getCMD_setVibratePop());

        FitManagerFactory.defaultFitManager().getCurrentUikiDevice().disconnect();
        idle(100);
        app.sendBroadcast(ringing);
        idle(1000);
        // After a disconnect, the last frame received must still be the vibrate-pop.
        assertArrayEquals(getCMD_setVibratePop(), watch.received.get(watch.received.size() - 1));
        assertEquals(false, FitManagerFactory.defaultFitManager().getCurrentUikiDevice().isActive());
    }

    @Test
    public void notificationFromATickedAppIsPushedWithItsIndex() throws Exception {
        start(0x8002);
        // com.chat is listed unticked and com.mail is ticked at list position 2, so only com.mail
        // sends, with index 2.
        prefs().putBoolean("checkApp", true).commit();
        new CacheManager(app).setStringToCache("[{\"packageName\":\"com.chat\",\"check\":false},"
                + "{\"packageName\":\"com.mail\",\"check\":true}]", "pushlist");
        // The listener service is built directly, and notifications are passed to it by hand.
        NofiticationPushService push = Robolectric.buildService(NofiticationPushService.class).create().get();

        push.onNotificationPosted(posted("com.mail"));
        idle(100);
        assertFrames(getCMD_notifyPush(2));
        push.onNotificationPosted(posted("com.chat"));
        push.onNotificationPosted(posted("com.other"));
        idle(100);
        // An unticked app and an unlisted app both send nothing.
        assertFrames();
    }

    @Test
    public void eventsScreenSendsTheComingCalendarEvents() throws Exception {
        start(0x8002);
        // Registers the test calendar provider under the calendar authority before the events
        // screen queries it.
        Robolectric.setupContentProvider(CalendarEventTest.Events.class, "com.android.calendar");
        Robolectric.buildActivity(MyEventActivity.class).setup();
        // Polls for up to 50 rounds, about five seconds, until three frames arrive. It sleeps the
        // real thread as well as idling the looper, so work done off the main looper gets time to
        // run.
        for (int i = 0; i < 50 && watch.received.size() < 3; i++) {
            Thread.sleep(100);
            idle(10);
        }
        Calendar c = Calendar.getInstance();
        c.setTime((Date) FitManagerFactory.dataManager().getCalendarEvent().get(0).get("datetime"));
        // The expected event frame is built from the first event's date. Calendar.MONTH is
        // zero-based, hence the +1.
        assertFrames(getCMD_clearEvent(), getCMD_setEventPop(0, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE)), getCMD_exitEvent());
    }

    /**
     * Posts for pkg as both package and op package, with id 1, uid and pid 0, an empty
     * Notification, the current user and post time 0.
     */
    private StatusBarNotification posted(String pkg) {
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0L);
    }
}
