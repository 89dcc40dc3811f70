/*
 * Screen shown when a watch upgrade ends, with a plain white title bar and no right-hand text. Its
 * single button opens InstallDeviceBindActivity with the extra key set to 1, then clears the
 * activities registered in ActivityCollector and finishes itself.
 */
package com.cymelio.freshtime.ui.me.fitwatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.ActivityCollector;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;
import com.cymelio.freshtime.ui.me.installdevice.InstallDeviceBindActivity;

public class FinishUpgradeActivity extends BaseTitileActivity {
    private Button buttonFinishUpgrade;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_finish_upgrade;
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setTitileBarColor(R.color.colorWithe);
        // An empty string clears the right-hand title text.
        setRightText("");
        buttonFinishUpgrade = (Button) findViewById(R.id.button_finish_upgrade);
        buttonFinishUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind screen is started first; finishAll then closes the activities
                // registered with ActivityCollector, such as the BaseWatchActivity screens, and
                // this screen finishes itself with its own call.
                Intent intent = new Intent();
                intent.setClass(FinishUpgradeActivity.this, InstallDeviceBindActivity.class);
                intent.putExtra("key", 1);
                FinishUpgradeActivity.this.startActivity(intent);
                ActivityCollector.finishAll();
                FinishUpgradeActivity.this.finish();

            }
        });
    }

}
