/*
 * Shared base for the device-install screens. It registers each screen with ActivityCollector
 * while it exists, removing it again in onDestroy, and gives the title bar the login-background
 * colour.
 */
package com.cymelio.freshtime.ui.me.installdevice;

import android.os.Bundle;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.ActivityCollector;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;

public class BaseInstallActivity extends BaseTitileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(BaseInstallActivity.this);
        // This runs after super.onCreate, so subclasses that set a different colour after their
        // own super call override it.
        setTitileBarColor(R.color.colorLoginBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

}
