/*
 * Covers both boot paths. On a first boot, the slides show an enter button on the fourth page,
 * which opens the entry screen and clears the first-boot flag; registering from there logs a user
 * in. On a later boot, there are no slides, and the main screen opens after about a second.
 * nextStarted advances the looper 1100 ms before reading the next started activity, so timed
 * hand-offs get the chance to fire.
 */
package com.cymelio.freshtime.ui.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.daltetor.fitdata.fituser.FitUser;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.ui.login.RegisterActivity;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;
import com.cymelio.freshtime.ui.status.CloudScreensTest;
import com.cymelio.freshtime.view.layout.SlideShowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {

    /**
     * Advances 1100 ms and then pops the oldest started activity intent, or null.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstBootShowsTheSlidesAndTheEnterButtonOnTheFourthPage() throws Exception {
        BootActivity boot = Robolectric.setupActivity(BootActivity.class);
        SlideShowView slide = (SlideShowView) boot.findViewById(R.id.slide);
        View entry = boot.findViewById(R.id.button_entry);
        // The button stays hidden on pages 0 to 2 and appears only at index 3.
        assertEquals(View.GONE, entry.getVisibility());
        slide.setCurrentItem(2, false);
        assertEquals(View.GONE, entry.getVisibility());
        slide.setCurrentItem(3, false);
        assertEquals(View.VISIBLE, entry.getVisibility());
        // Even with 1.1 s of looper time, a first boot starts nothing until the button is clicked.
        assertNull(nextStarted());

        entry.performClick();
        Intent fitBoot = nextStarted();
        assertEquals(FitBootActivity.class.getName(), fitBoot.getComponent().getClassName());
        assertTrue(boot.isFinishing());
        // The click stores the first-boot flag as false, so the next start takes the later path.
        assertFalse(boot.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("isFristBoot", true));

        // The entry screen: Register, with the SMS code from the cloud, leads to the main screen logged in.
        FitBootActivity entryScreen = Robolectric.buildActivity(FitBootActivity.class, fitBoot).setup().get();
        entryScreen.findViewById(R.id.register_button).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(entryScreen).getNextStartedActivity().getComponent().getClassName());
        // Drives registration through the cloud helper; the user info must be set afterwards.
        CloudScreensTest.register("13900000009", "pw");
        assertNotNull(FitUser.exUserInfo);
    }

    @Test
    public void laterBootHandsOverToTheMainScreenAfterASecond() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .edit().putBoolean("isFristBoot", false).commit();
        BootActivity boot = Robolectric.setupActivity(BootActivity.class);
        // A later boot inflates no slide view.
        assertNull(boot.findViewById(R.id.slide));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Nothing has started at 900 ms; by 2000 ms (900 + 1100) the main screen has started.
        assertEquals(FreshTimeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(boot.isFinishing());
    }
}
