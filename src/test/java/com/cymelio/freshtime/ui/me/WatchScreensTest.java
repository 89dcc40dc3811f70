/*
 * Exercises the watch binding and set-time screens against a StandInWatch that advertises itself
 * and records every frame the app writes to it. setUp clears the watch manager instance and
 * reloads the data layer. bindStandIn then scans, binds and empties the received list, so later
 * checks see only the frames the screens send. Time moves on only through idle, which runs the
 * main looper for a given span. next reads the class of the intent a screen last started.
 */
package com.cymelio.freshtime.ui.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvovan.uikible.watch.UikiWatchConfig;
import com.belvovan.uikible.watch.UikiWatchManager;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.ui.me.fitwatch.FinishActivity;
import com.cymelio.freshtime.ui.me.fitwatch.InstallDeviceUpdateActivity;
import com.cymelio.freshtime.ui.me.fitwatch.SetWatchActivity;
import com.cymelio.freshtime.ui.me.fitwatch.WatchPreSetTimeActivity;
import com.cymelio.freshtime.ui.me.fitwatch.WatchSetHourActivity;
import com.cymelio.freshtime.ui.me.fitwatch.WatchSetMinActivity;
import com.cymelio.freshtime.ui.me.fitwatch.WatchSetSportActivity;
import com.cymelio.freshtime.ui.me.installdevice.InstallDeviceBindActivity;
import com.cymelio.freshtime.ui.me.installdevice.InstallDeviceFailActivity;
import com.uiki.standin.StandInWatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchScreensTest {
    private Application app;
    private StandInWatch standIn;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The manager instance is held in a static field; clearing it before each test keeps a
        // bind made by an earlier test out of this one.
        UikiWatchManager.mUikiWatchManager = null;
        FitManagerFactory.load(app);
        standIn = new StandInWatch("UIKI Watch", "00:11:22:33:88:01", 0x0001, -55);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Class<?> next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    /**
     * Scans for 1000 ms of looper time so the advertisement is found, binds the found device with
     * a default config, then clears the frames sent while binding.
     */
    private void bindStandIn() throws Exception {
        standIn.advertise(app);
        UikiWatchManager manager = FitManagerFactory.defaultFitManager();
        manager.startScanBind();
        idle(1000);
        manager.bindDevices(manager.getCurrentUikiDevice(), new UikiWatchConfig());
        idle(100);
        standIn.received.clear();
    }

    /**
     * last(1) is the newest received frame and last(2) the one before it; asking for more frames
     * than were received throws.
     */
    private byte[] last(int fromEnd) {
        return standIn.received.get(standIn.received.size() - fromEnd);
    }

    @Test
    public void bindScreenBindsFoundWatchAndGoesToSetTime() throws Exception {
        standIn.advertise(app);
        Activity activity = Robolectric.buildActivity(InstallDeviceBindActivity.class).setup().get();
        idle(InstallDeviceBindActivity.BIND_WAIT);

        assertEquals(WatchPreSetTimeActivity.class, next(activity));
        assertTrue(FitManagerFactory.defaultFitManager().isBind());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindScreenWithNoWatchGoesToFailWithKey() {
        // The "key" extra must reach the fail screen unchanged.
        Intent start = new Intent(app, InstallDeviceBindActivity.class).putExtra("key", 1);
        Activity activity = Robolectric.buildActivity(InstallDeviceBindActivity.class, start).setup().get();
        idle(InstallDeviceBindActivity.BIND_WAIT);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstallDeviceFailActivity.class, shadowOf(intent).getIntentClass());
        assertEquals(1, intent.getIntExtra("key", 0));
        assertFalse(FitManagerFactory.defaultFitManager().isBind());
    }

    @Test
    public void setTimeFlowSendsTimeModeHandMovesResetsAndTime() throws Exception {
        bindStandIn();

        Activity hour = Robolectric.buildActivity(WatchSetHourActivity.class).setup().get();
        idle(100);
        // Opening the hour screen alone sends one frame, which is compared byte for byte.
        assertArrayEquals(new byte[]{(byte) 0xaa, 0x55, 2, 3, 1, 4}, last(1));
        View pointer = hour.findViewById(R.id.my_setpointer);
        // A 200 by 200 layout puts the view's centre at (100,100) for the touch points below.
        pointer.layout(0, 0, 200, 200);
        long t = SystemClock.uptimeMillis();
        // The drag starts at the top middle and ends at the right middle, a quarter turn clockwise
        // around that centre.
        pointer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pointer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 190, 100, 0));
        pointer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 190, 100, 0));
        idle(100);
        // The drag leaves two frames, checked in order: the one before last, then the last.
        assertArrayEquals(new byte[]{(byte) 0xaa, 0x55, 5, 4, 5, 1, 0x50, 0, 0x5a}, last(2));
        assertArrayEquals(new byte[]{(byte) 0xaa, 0x55, 5, 4, 5, 1, 0, 0, 0x0a}, last(1));
        hour.findViewById(R.id.title_right_text).performClick();
        assertEquals(WatchSetMinActivity.class, next(hour));

        Activity min = Robolectric.buildActivity(WatchSetMinActivity.class).setup().get();
        min.findViewById(R.id.title_right_text).performClick();
        idle(100);
        // Pressing next on the minute screen sends one frame before it moves on to the sport
        // screen.
        assertArrayEquals(new byte[]{(byte) 0xaa, 0x55, 4, 3, 3, 0, 0, 6}, last(1));
        assertEquals(WatchSetSportActivity.class, next(min));

        Activity sport = Robolectric.buildActivity(WatchSetSportActivity.class).setup().get();
        sport.findViewById(R.id.title_right_text).performClick();
        idle(100);
        assertArrayEquals(new byte[]{(byte) 0xaa, 0x55, 4, 4, 3, 0, 0, 7}, last(1));
        assertEquals(FinishActivity.class, next(sport));

        // FinishActivity sends two frames after it starts; only bytes 3 and 4 of each are checked.
        Robolectric.buildActivity(FinishActivity.class).setup();
        idle(200);
        assertEquals(4, last(2)[3]);
        assertEquals(4, last(2)[4]);
        assertEquals(3, last(1)[3]);
        assertEquals(4, last(1)[4]);
    }

    @Test
    public void hourScreenWithNoWatchOutlivesADisconnect() {
        Activity hour = Robolectric.buildActivity(WatchSetHourActivity.class).setup().get();
        // With no watch bound, the disconnect broadcast must not close the hour screen.
        app.sendBroadcast(new Intent("BleDevice.onDeviceDisConnected"));
        idle(100);
        assertFalse(hour.isFinishing());
    }

    @Test
    public void myDeviceOpensSetTimeAndUpgradeAndUnbindForgetsWatch() throws Exception {
        bindStandIn();
        Activity activity = Robolectric.buildActivity(MeMyDeviceActivity.class).setup().get();
        assertEquals("UIKI Watch", ((android.widget.TextView) activity.findViewById(R.id.device_name)).getText().toString());
        activity.findViewById(R.id.button_set_time).performClick();
        assertEquals(WatchPreSetTimeActivity.class, next(activity));
        activity.findViewById(R.id.button_upgrade).performClick();
        assertEquals(InstallDeviceUpdateActivity.class, next(activity));

        // Unbinding clears the bind state and closes the hub.
        activity.findViewById(R.id.button_unbind).performClick();

        assertFalse(FitManagerFactory.defaultFitManager().isBind());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setWatchScreenGoesToFinish() {
        // SetWatchActivity uses the cn.daltetor data layer, which setUp does not load, so it is
        // loaded here.
        cn.daltetor.fitdata.datamanager.FitManagerFactory.load(app);
        Activity activity = Robolectric.buildActivity(SetWatchActivity.class).setup().get();

        activity.findViewById(R.id.title_right_text).performClick();

        assertEquals(FinishActivity.class, next(activity));
        assertTrue(activity.isFinishing());
    }
}
