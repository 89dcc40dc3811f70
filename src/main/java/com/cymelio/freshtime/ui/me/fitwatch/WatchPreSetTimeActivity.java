/*
 * Intro screen for setting the watch hands: its single button opens WatchSetHourActivity and
 * leaves this screen on the back stack, so back from the hour step returns here.
 */
package com.cymelio.freshtime.ui.me.fitwatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cymelio.freshtime.R;

public class WatchPreSetTimeActivity extends BaseWatchActivity {
    private Button buttonSetTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_presettime;
        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView() {
        // Clears the right-hand title text, which leaves this screen without a title-bar next
        // action; the button is the only way forward.
        setRightText("");
        setTitle(getString(R.string.set_needle_message));
        setTitleTextColor(R.color.colorWithe);
        buttonSetTime = (Button) findViewById(R.id.btn_settime);
        buttonSetTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WatchPreSetTimeActivity.this, WatchSetHourActivity.class);
                startActivity(intent);
            }
        });

    }
}
