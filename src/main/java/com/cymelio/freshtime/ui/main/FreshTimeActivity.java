/*
 * Main screen with four tabs whose fragments live in R.id.main_content. onCreate starts
 * WatchService, wires the tab buttons and shows tab 0. showTab hides the current fragment and then
 * shows the chosen one, adding it the first time, so each tab's fragment is built once and keeps
 * its state. current tracks the shown tab, and -1 means none is shown yet.
 */
package com.cymelio.freshtime.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.FragmentBaseActivity;
import com.cymelio.freshtime.service.WatchService;
import com.cymelio.freshtime.ui.find.FindFragment;
import com.cymelio.freshtime.ui.health.HealthFragment;
import com.cymelio.freshtime.ui.me.MeFragment;
import com.cymelio.freshtime.ui.status.StatusFragment;

/**
 * The main screen: the Health, Status, Find and Me tabs over a tab bar. Tapping the current tab
 * again calls the tab listener; a tab's fragment may recolour the tab bar through
 * fragmentListener.
 */
public class FreshTimeActivity extends FragmentBaseActivity implements View.OnClickListener {

    public interface FragmentListener {
        void onResult(int colorRes);
    }

    /**
     * Set in onCreate before any tab is shown, so a tab's fragment can call it with a colour
     * resource to recolour the tab bar.
     */
    public FragmentListener fragmentListener;

    /**
     * The order here gives the tab index used by fragments and newTabFragment: 0 health, 1 status,
     * 2 find, 3 me.
     */
    private static final int[] TAB_IDS = {R.id.tab_health, R.id.tab_status, R.id.tab_find, R.id.tab_me};
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_freshtime;
        super.onCreate(savedInstanceState);
        startService(new Intent(this, WatchService.class));
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        final View tabBar = findViewById(R.id.tab_bar);
        fragmentListener = new FragmentListener() {
            @Override
            public void onResult(int colorRes) {
                tabBar.setBackgroundColor(getResources().getColor(colorRes));
            }
        };
        showTab(0);
    }

    private Fragment newTabFragment(int index) {
        switch (index) {
            case 0:
                return new HealthFragment();
            case 1:
                return new StatusFragment();
            case 2:
                return new FindFragment();
            // Index 3, and any other index, gives the Me tab.
            default:
                return new MeFragment();
        }
    }

    /**
     * Callers pass an index other than current, as onClick does.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            ((TextView) findViewById(TAB_IDS[current])).setTextColor(getResources().getColor(R.color.tab_text));
        }
        if (fragments[index] == null) {
            fragments[index] = newTabFragment(index);
            transaction.add(R.id.main_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // commitNow applies the change at once, so the fragment is attached before the tab text
        // colour and current are updated.
        transaction.commitNow();
        ((TextView) findViewById(TAB_IDS[index])).setTextColor(getResources().getColor(R.color.tab_text_selected));
        current = index;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                // Re-tapping the shown tab notifies the tab listener, if one is set, instead of
                // switching tabs.
                if (i == current) {
                    if (tabListener != null) {
                        tabListener.onResult();
                    }
                } else {
                    showTab(i);
                }
            }
        }
    }
}
