/*
 * Last step of the watch setup flow. On start it restyles the title bar white with a smaller black
 * back icon and, when a watch is connected, asks the watch to sync its current time shortly
 * afterwards. The finish button queues a request for the watch to leave time mode, then closes
 * this screen and every activity held by ActivityCollector.
 */
package com.cymelio.freshtime.ui.me.fitwatch;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.githang.statusbar.StatusBarCompat;
import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.ActivityCollector;

public class FinishActivity extends BaseWatchActivity {
    private Button buttonFinish;
    private UikiWatch uikiWatch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.layout_me_finish;
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        Drawable drawable = getResources().getDrawable(R.drawable.freshtime_icon_back_black);
        // The bounds shrink the icon to two thirds of its natural size using integer division; a
        // 48 by 48 icon becomes 32 by 32.
        drawable.setBounds(0, 0, drawable.getMinimumWidth() * 2 / 3, drawable.getMinimumHeight() * 2 / 3);
        setTitleBackButtonImage(drawable);
        // Replaces the base class styling with a white status bar that has the light flag set,
        // matching the white title bar.
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.colorWithe),true);
        setTitileBarColor(R.color.colorWithe);

        uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        buttonFinish = (Button) findViewById(R.id.button_finish);

        if(uikiWatch != null){
            Handler handler = new Handler();
            // The time sync runs 100 ms later on the handler of the creating thread, here the main
            // thread, rather than during onCreate itself.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uikiWatch.syncCurrentTime();
                }
            },100);
        }


        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uikiWatch != null) {
                    Handler handler = new Handler();
                    // exitTimeMode is queued for 300 ms later and runs after finish and finishAll
                    // below have closed the screens, because the runnable holds its own reference
                    // to the watch.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uikiWatch.exitTimeMode();
                        }
                    },300);
                }
                finish();
                ActivityCollector.finishAll();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uikiWatch != null) {
            // Runs when the screen is destroyed, whether through the finish button or back
            // navigation.
            uikiWatch.initCallBack();
        }
    }
}
