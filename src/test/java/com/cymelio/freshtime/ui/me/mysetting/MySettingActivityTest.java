/*
 * Robolectric tests of MySettingActivity and StepsTargetNewActivity that check where each setting
 * ends up. Switches and the delay go to the "user" SharedPreferences and FitUser properties. Saved
 * contacts and push apps go to the CacheManager keys "contactlist" and "pushlist". The step goal
 * goes to FitUser's "stepsTarget". Tests either read those stores directly or open a new activity,
 * so a setting counts as saved only if it survives outside the screen that made it. dialog()
 * returns the latest dialog shown, which the delay and app-list steps drive.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltetor.fitdata.cache.CacheManager;
import cn.daltetor.fitdata.fituser.FitUser;

import com.cymelio.freshtime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The settings hub and the step goal, with the app started as on a phone. */
@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {
    /**
     * Robolectric gives each test a fresh application, so these fields and the stores they reach
     * start empty per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final CacheManager cache = new CacheManager(app);

    /**
     * The cast assumes the most recent dialog is a support AlertDialog; any other dialog type
     * fails with ClassCastException.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void togglesAndDelayPersistWhereTheServicesReadThem() {
        MySettingActivity activity = Robolectric.setupActivity(MySettingActivity.class);
        // In a fresh app each switch starts off, so one click each leaves all four on.
        for (int id : new int[]{R.id.switch_incall, R.id.switch_other_call, R.id.switch_event, R.id.switch_app}) {
            activity.findViewById(id).performClick();
        }
        activity.findViewById(R.id.button_delay).performClick();
        // The third choice in the delay list is the one the asserts tie to 10 seconds, both in
        // "delaytime" and in the "10 s" label.
        dialog().getListView().performItemClick(null, 2, 2);

        SharedPreferences sp = app.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertTrue(sp.getBoolean("checkIncall", false) && sp.getBoolean("isNeedOtherCall", false)
                && sp.getBoolean("checkEvent", false) && sp.getBoolean("checkApp", false));
        assertEquals(10, sp.getInt("delaytime", -1));
        // Turning on the in-call switch also sets FitUser's "SmartFitKeyEnableCallAlarm" to 1;
        // turning it off below sets it back to 0.
        assertEquals(1, new FitUser(app).getIntPerperty("SmartFitKeyEnableCallAlarm"));

        // A second activity must show the stored state: the switch checked and the delay text
        // restored.
        activity = Robolectric.setupActivity(MySettingActivity.class);
        assertTrue(((CompoundButton) activity.findViewById(R.id.switch_incall)).isChecked());
        assertEquals("10 s", ((TextView) activity.findViewById(R.id.text_delay)).getText().toString());
        activity.findViewById(R.id.switch_incall).performClick();
        assertFalse(sp.getBoolean("checkIncall", true));
        assertEquals(0, new FitUser(app).getIntPerperty("SmartFitKeyEnableCallAlarm"));
    }

    @Test
    public void pickedContactsAreAddedToTheSavedListAndRemovedByLongPress() {
        // Bob is saved beforehand, which is why the contact picker is asked for with a "listsize"
        // of 1.
        cache.setStringToCache("[{\"name\":\"Bob\",\"number\":\"555\"}]", "contactlist");
        MySettingActivity activity = Robolectric.setupActivity(MySettingActivity.class);
        activity.findViewById(R.id.button_contacts).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyContractActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(1, request.getIntExtra("listsize", 0));

        ArrayList<ContactsInfo> picked = new ArrayList<>();
        picked.add(new ContactsInfo("Anna", "13900000003"));
        // Result code 2 with a "contact" list is what MyContractActivity returns. The pick is
        // appended after the saved entries, as JSON with name before number.
        shadowOf(activity).receiveResult(request, 2, new Intent().putExtra("contact", picked));
        assertEquals("[{\"name\":\"Bob\",\"number\":\"555\"},{\"name\":\"Anna\",\"number\":\"13900000003\"}]",
                cache.getStringFromCache("contactlist"));

        LinearLayout list = (LinearLayout) activity.findViewById(R.id.list_contacts);
        assertEquals(2, list.getChildCount());
        // A long press on child 0 (Bob) removes him both from the cached JSON and from the shown
        // list.
        list.getChildAt(0).performLongClick();
        assertEquals("[{\"name\":\"Anna\",\"number\":\"13900000003\"}]", cache.getStringFromCache("contactlist"));
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void tickedAppsGoToPushlistAndKeepTheirPlace() {
        // The saved list holds com.old ticked, and the package manager offers one launcher app,
        // com.chat. In the dialog, row 0 is com.old and row 1 is com.chat, so both clicks toggle:
        // com.old turns off, com.chat turns on, and com.old keeps first place.
        cache.setStringToCache("[{\"packageName\":\"com.old\",\"check\":true}]", "pushlist");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.chat";
        info.activityInfo.name = "com.chat.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);

        MySettingActivity activity = Robolectric.setupActivity(MySettingActivity.class);
        activity.findViewById(R.id.button_push_apps).performClick();
        // The app list is built off the click, so idling lets the dialog appear before its rows
        // are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog().getListView().performItemClick(null, 0, 0);
        dialog().getListView().performItemClick(null, 1, 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[{\"packageName\":\"com.old\",\"check\":false},{\"packageName\":\"com.chat\",\"check\":true}]",
                cache.getStringFromCache("pushlist"));
    }

    @Test
    public void stepGoalSavesFrom100To100000AndRefusesOthers() {
        StepsTargetNewActivity activity = Robolectric.setupActivity(StepsTargetNewActivity.class);
        EditText steps = (EditText) activity.findViewById(R.id.edit_steps);
        // Below 100, above 100000 and empty are all refused: the activity stays open and nothing
        // is finished.
        for (String refused : new String[]{"99", "100001", ""}) {
            steps.setText(refused);
            activity.findViewById(R.id.title_right_text).performClick();
            assertFalse(activity.isFinishing());
        }
        steps.setText("100");
        activity.findViewById(R.id.title_right_text).performClick();
        assertTrue(activity.isFinishing());
        // 100 is accepted, so the lower bound is inclusive.
        assertEquals(100, new FitUser(app).getIntPerperty("stepsTarget"));

        // A fresh activity is needed because the first one has finished. 100000 passing shows the
        // upper bound is inclusive too.
        activity = Robolectric.setupActivity(StepsTargetNewActivity.class);
        ((EditText) activity.findViewById(R.id.edit_steps)).setText("100000");
        activity.findViewById(R.id.title_right_text).performClick();
        assertEquals(100000, new FitUser(app).getIntPerperty("stepsTarget"));
    }
}
