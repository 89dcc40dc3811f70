package com.cymelio.freshtime.ui.me.fitwatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.view.layout.PointerView;

/**
 * Minute step of hand setting: it sets up the pointer for rotate type 2 at speed 5 and looks up
 * the current watch once. The right action calls setNeedleReset on the watch, if there is one, and
 * opens the sport step, leaving this screen on the back stack.
 */
public class WatchSetMinActivity extends BaseWatchActivity {

    private PointerView pointerView;
    private UikiWatch uikiWatch;
    private TextView addressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.layout_me_setmin;
        super.onCreate(savedInstanceState);
        pointerView = (PointerView) findViewById(R.id.my_setpointer);
        pointerView.setSpeed(5);
        pointerView.setRotateType(2);
        // Looked up once at creation, so a device change afterwards is not seen by the click
        // handler.
        uikiWatch  = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        initView();

    }

    private void initView() {
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uikiWatch != null) {
                    // Sent before moving on; with no current watch the reset is skipped but
                    // navigation still happens.
                    uikiWatch.setNeedleReset();
                }

                Intent intent = new Intent();
                intent.setClass(WatchSetMinActivity.this, WatchSetSportActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
