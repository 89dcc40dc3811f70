/*
 * Shows the watch pager with its title text. The title-bar right action tells the current fit
 * device to report sport position 0, then opens FinishActivity and finishes this screen so back
 * does not return to it.
 */
package com.cymelio.freshtime.ui.me.fitwatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.cymelio.freshtime.R;
import com.cymelio.watch.UikiWatch;

public class SetWatchActivity extends BaseWatchActivity {
    private WatchViewPager watchViewPager;
    private TextView textTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.layout_me_setwatch;
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        textTitle = (TextView) findViewById(R.id.watch_title);
        watchViewPager = (WatchViewPager) findViewById(R.id.watchpager);
        watchViewPager.setTextView(textTitle);

        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device returned by currentFitDevice is cast to UikiWatch, so this step
                // relies on the current device being that type; with no device, only the
                // navigation happens.
                if (FitManagerFactory.currentFitDevice() != null) {
                    ((UikiWatch)FitManagerFactory.currentFitDevice()).reportSportPosition((short)0);
                }

                Intent intent = new Intent();
                intent.setClass(SetWatchActivity.this, FinishActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }
}
