/*
 * Drives the main screen's tab bar under Robolectric. Tapping a tab changes which fragment is
 * shown. A second tap on the current tab reaches the listener set through setTabListener. A tab
 * fragment's colour callback repaints the bar.
 */
package com.cymelio.freshtime.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.FragmentBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreshTimeActivityTest {

    /**
     * Returns the one fragment in the support manager that is not hidden, or null when all are
     * hidden; it fails the test if two are shown at once.
     */
    private Fragment shown(FreshTimeActivity activity) {
        Fragment visible = null;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (!fragment.isHidden()) {
                assertEquals(null, visible);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void tabsSwitchAndARetapCallsTheTabListener() {
        FreshTimeActivity activity = Robolectric.setupActivity(FreshTimeActivity.class);
        Fragment health = shown(activity);
        final boolean[] retapped = {false};
        activity.setTabListener(new FragmentBaseActivity.TabListener() {
            @Override
            public void onResult() {
                retapped[0] = true;
            }
        });

        activity.findViewById(R.id.tab_me).performClick();
        Fragment me = shown(activity);
        // Switching from Health to Me must not count as a retap.
        assertTrue(me != health);
        assertFalse(retapped[0]);
        activity.findViewById(R.id.tab_status).performClick();
        activity.findViewById(R.id.tab_health).performClick();
        assertTrue(shown(activity) == health);
        // After all three tabs have been visited the manager holds three fragments, so coming back
        // to Health reuses its instance rather than adding another.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());

        activity.findViewById(R.id.tab_health).performClick();
        assertTrue(retapped[0]);
    }

    @Test
    public void aTabFragmentRecoloursTheTabBar() {
        FreshTimeActivity activity = Robolectric.setupActivity(FreshTimeActivity.class);
        // fragmentListener is called directly with a colour resource id, as a tab fragment would
        // call it, and the bar background must become that resolved colour.
        activity.fragmentListener.onResult(R.color.colorLoginBack);
        assertEquals(activity.getResources().getColor(R.color.colorLoginBack),
                ((ColorDrawable) activity.findViewById(R.id.tab_bar).getBackground()).getColor());
    }
}
