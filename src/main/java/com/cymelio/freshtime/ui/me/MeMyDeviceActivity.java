/*
 * Shows the Bluetooth name and address of the current watch, when there is one, and offers three
 * buttons. Set time opens WatchPreSetTimeActivity. Upgrade opens InstallDeviceUpdateActivity.
 * Unbind unbinds the watch and closes the screen. The fitQuery call runs on every create, before
 * the upgrade button is wired.
 */
package com.cymelio.freshtime.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.daltetor.fitdata.datamanager.FitLeanCloudManager;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;
import com.cymelio.freshtime.ui.me.fitwatch.InstallDeviceUpdateActivity;
import com.cymelio.freshtime.ui.me.fitwatch.WatchPreSetTimeActivity;

/**
 * The bound watch: its name and address, and the ways to set its hands, upgrade its firmware or
 * unbind it.
 */
public class MeMyDeviceActivity extends BaseTitileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.layout_me_mydevice;
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.watch_my_device));
        // FitManagerFactory here is the one from the uikidata package, not the fitdata one that
        // other screens use for their data.
        UikiWatch watch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        // With no current device the labels keep the layout's text, and all three buttons still
        // get their listeners.
        if (watch != null) {
            ((TextView) findViewById(R.id.device_name)).setText(watch.getBleDevicesName());
            ((TextView) findViewById(R.id.device_address)).setText(watch.getBleDevicesAddress());
        }
        findViewById(R.id.button_set_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MeMyDeviceActivity.this, WatchPreSetTimeActivity.class));
            }
        });
        // the firmware record the upgrade screen reads ("otajson")
        FitLeanCloudManager.fitQuery(this, "UiKiHardWare");
        findViewById(R.id.button_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MeMyDeviceActivity.this, InstallDeviceUpdateActivity.class));
            }
        });
        findViewById(R.id.button_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device is looked up again at tap time instead of reusing watch, so the one
                // unbound is whichever device is current then.
                FitManagerFactory.defaultFitManager().unBindDevices(
                        FitManagerFactory.defaultFitManager().getCurrentUikiDevice());
                finish();
            }
        });
    }
}
