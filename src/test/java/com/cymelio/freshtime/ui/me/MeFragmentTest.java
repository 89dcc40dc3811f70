/*
 * Opens the Me tab from the main screen and checks what it shows and which screens it leads to.
 * openMe sets the nickname on the current user before the activity starts, so the tab can read it
 * when it is built. One test follows the settings button and the avatar to their screens. The
 * other seeds a step record, empties the day-type table and long-presses the version row so the
 * totals are rebuilt.
 */
package com.cymelio.freshtime.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.fitdata.fituser.FitUser;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;
import com.cymelio.freshtime.ui.me.mysetting.MySettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab on the main screen, with the app started as on a phone. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private FreshTimeActivity openMe() {
        FitUser.currentFitUser.setStringProperty("nickName", "Lee");
        FreshTimeActivity activity = Robolectric.setupActivity(FreshTimeActivity.class);
        activity.findViewById(R.id.tab_me).performClick();
        return activity;
    }

    private static String text(FreshTimeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionNicknameNoDeviceAndOpensSettingsAndProfile() {
        FreshTimeActivity activity = openMe();
        assertEquals("3.6.2", text(activity, R.id.vsersion_text));
        assertEquals("Lee", text(activity, R.id.nickname));
        // No watch is bound in this setup, so the watch state row stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.ry_watch_state).getVisibility());

        activity.findViewById(R.id.button_mysetting).performClick();
        // Each getNextStartedActivity call removes the next queued intent, so the avatar check
        // below sees only the intent from its own tap.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MySettingActivity.class.getName(), next.getComponent().getClassName());

        // Not logged in: the avatar opens the profile.
        activity.findViewById(R.id.headimg).performClick();
        assertEquals(MeMyInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionLongPressRebuildsTheTotalsAndClosesItsProgress() {
        FreshTimeActivity activity = openMe();
        FitManagerFactory.defaultDataManager().uploadSteps(0, 0, 500, "2026-12-15 10:00:00", 30, 300, 20, "");
        // Emptying the day-type table after the upload leaves step data with no totals, so the
        // final assertion can only pass if the long press rebuilds them.
        FitManagerFactory.defaultDataManager().db.execSQL("DELETE FROM fit_day_type_data");

        activity.findViewById(R.id.button_check_update).performLongClick();
        // Runs the queued main-thread work, which includes the rebuild and the closing of its
        // progress dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(true, FitManagerFactory.defaultDataManager().isTableHasValue("fit_day_type_data"));
    }
}
