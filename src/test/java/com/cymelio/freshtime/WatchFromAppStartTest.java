package com.cymelio.freshtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belvovan.uikible.watch.UikiWatchManager;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;
import com.cymelio.freshtime.ui.me.fitwatch.WatchPreSetTimeActivity;
import com.cymelio.freshtime.ui.me.installdevice.InstallDeviceBindActivity;
import com.cymelio.freshtime.ui.me.installdevice.InstallDeviceWatchOnScreenActivity;
import com.uiki.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * From the app's start with the stand-in watch: Me → my device → bind, then Me shows the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchFromAppStartTest {

    /**
     * Runs due main-looper tasks, advancing the fake clock by ms.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Removes and returns the oldest activity intent started since the last call, or null when
     * none is queued.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the app and binds the stand-in through Me → my device → bind; returns the main screen. */
    public static ActivityController<FreshTimeActivity> bindThroughMe(StandInWatch standIn) throws Exception {
        // The manager is one per process; the app under test gets a fresh one.
        UikiWatchManager.mUikiWatchManager = null;
        // Loads the factory after the reset above, so it gets the new manager.
        FitManagerFactory.load(RuntimeEnvironment.getApplication());
        standIn.advertise(RuntimeEnvironment.getApplication());
        ActivityController<FreshTimeActivity> main = Robolectric.buildActivity(FreshTimeActivity.class).setup();
        main.get().findViewById(R.id.tab_me).performClick();
        // Lets the tab switch settle before the button on the Me page is clicked.
        idle(100);

        main.get().findViewById(R.id.button_to_mydevice).performClick();
        Intent intent = next();
        assertEquals(InstallDeviceWatchOnScreenActivity.class.getName(), intent.getComponent().getClassName());
        Activity onScreen = Robolectric.buildActivity(InstallDeviceWatchOnScreenActivity.class, intent).setup().get();
        onScreen.findViewById(R.id.button_gonext).performClick();
        intent = next();
        Robolectric.buildActivity(InstallDeviceBindActivity.class, intent).setup();
        // Waits exactly the bind screen's own wait time before checking what it started.
        idle(InstallDeviceBindActivity.BIND_WAIT);
        // After the bind, the flow moves on to the preset-time screen.
        assertEquals(WatchPreSetTimeActivity.class.getName(), next().getComponent().getClassName());
        // The controller is returned so the caller can drive the main screen's lifecycle.
        return main;
    }

    @Test
    public void meBindsTheStandInAndShowsItsNameBatteryAndSignal() throws Exception {
        ActivityController<FreshTimeActivity> main = bindThroughMe(new StandInWatch("UIKI Watch", "00:11:22:33:AA:01", 0x0001, -57));
        assertTrue(FitManagerFactory.defaultFitManager().isBind());

        // Cycles the main screen through pause and resume before its texts are read.
        main.pause().resume();
        idle(100);
        assertEquals("UIKI Watch", ((TextView) main.get().findViewById(R.id.name_text)).getText().toString());
        assertTrue(((TextView) main.get().findViewById(R.id.power_text)).getText().toString().endsWith("85%"));
        // The signal text ends with the -57 given to the constructor, followed by "db".
        assertTrue(((TextView) main.get().findViewById(R.id.level_text)).getText().toString().endsWith("-57db"));
    }
}
