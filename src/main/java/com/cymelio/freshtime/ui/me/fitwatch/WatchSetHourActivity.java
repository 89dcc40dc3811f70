/*
 * Hour step of hand setting. Creating it switches the current watch into time mode, and the right
 * action opens the minute step while the watch stays in that mode. Both the title back button and
 * the hardware back key leave time mode before finishing. While the screen lives, a link drop
 * triggers a reconnect of the current watch.
 */
package com.cymelio.freshtime.ui.me.fitwatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.view.layout.PointerView;

public class WatchSetHourActivity extends BaseWatchActivity {
    private PointerView pointerView;
    private TextView addressText;
    private static final String TAG = "HourActivity";
    UikiWatch uikiWatch;

    /**
     * Listens only for the two BleDevice link events; just the disconnect event has an effect.
     */
    public IntentFilter initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BleDevice.onDeviceReady");
        intentFilter.addAction("BleDevice.onDeviceDisConnected");
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.layout_me_sethour;
        super.onCreate(savedInstanceState);
        initView();
        registerReceiver(broadcastReceiver, initReceiver());
    }

    private void initView() {
        pointerView = (PointerView) findViewById(R.id.my_setpointer);
        // Rotate type 1 here, 2 in the minute step and 3 in the sport step select the PointerView
        // behaviour for each stage.
        pointerView.setRotateType(1);
        uikiWatch  = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        if(uikiWatch != null) {
            Log.d(TAG, "uikiewatch address:" + uikiWatch.getBleDevicesAddress());
            // Time mode stays on until exitTimeMode is called from a back path; going forward to
            // the minute step does not end it.
            uikiWatch.setTimeMode();
        }

        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This screen is not finished, so backing out of the minute step lands here again.
                intent.setClass(WatchSetHourActivity.this, WatchSetMinActivity.class);
                startActivity(intent);

            }
        });

        setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("wei", "setTime false");
                if(uikiWatch != null) {
                    uikiWatch.exitTimeMode();
                }
                finish();
            }
        });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if(action.equals("BleDevice.onDeviceReady")) {

            }

            // reconnect the watch when the link drops
            if(action.equals("BleDevice.onDeviceDisConnected")) {
                // The watch is fetched fresh rather than using the field, so the reconnect targets
                // whatever device is current when the link drops.
                UikiWatch uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
                if(uikiWatch != null) {
                    uikiWatch.connect();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Mirrors the title back button: leaves time mode, finishes, and returns false without
        // passing the key to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(uikiWatch != null) {
                uikiWatch.exitTimeMode();
            }
            finish();
        }else{
            flag = super.onKeyDown(keyCode,event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
