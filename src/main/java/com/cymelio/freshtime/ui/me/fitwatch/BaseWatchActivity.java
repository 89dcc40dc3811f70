/*
 * Common base for the watch setup screens: after the superclass builds the view, it shows a
 * next-step label, a login-coloured title bar and a white back icon, and hides the divider line.
 * It registers itself with ActivityCollector from creation until destruction, so
 * ActivityCollector.finishAll can close the whole chain of setup screens at once.
 */
package com.cymelio.freshtime.ui.me.fitwatch;

import android.os.Bundle;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.ActivityCollector;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;

public class BaseWatchActivity extends BaseTitileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseView();
        ActivityCollector.addActivity(this);
    }

    private void initBaseView() {
        setRightText(getString(R.string.next_step));
        setTitileBarColor(R.color.colorLoginBack);
        setTitleBackButtonImage(getResources().getDrawable(R.drawable.freshtime_icon_back_white));
        hideTheLine();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

}
