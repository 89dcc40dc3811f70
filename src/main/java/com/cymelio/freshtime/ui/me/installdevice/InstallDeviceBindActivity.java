package com.cymelio.freshtime.ui.me.installdevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belvovan.uikible.watch.UikiWatchConfig;
import com.belvovan.uikible.watch.UikiWatchManager;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.ui.me.fitwatch.WatchPreSetTimeActivity;

/**
 * Scans for a watch; binds the one found and goes on to setting its hands, or shows the failure
 * screen (with the same "key") when the scan found none.
 */
public class InstallDeviceBindActivity extends BaseInstallActivity {
    /** The scan stops after 3000 ms; the result is looked at just after. */
    public static final long BIND_WAIT = 3500;
    private int key = 0;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.layout_me_installdevice_bind;
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.watch_bind_searching));
        key = getIntent().getIntExtra("key", 0);
        FitManagerFactory.defaultFitManager().startScanBind();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onScanEnd();
            }
        }, BIND_WAIT);
    }

    private void onScanEnd() {
        UikiWatchManager manager = FitManagerFactory.defaultFitManager();
        Intent intent = new Intent();
        if (manager.checkIsFindBind() && manager.getCurrentUikiDevice() != null) {
            manager.bindDevices(manager.getCurrentUikiDevice(), new UikiWatchConfig());
            intent.setClass(this, WatchPreSetTimeActivity.class);
        } else {
            intent.setClass(this, InstallDeviceFailActivity.class);
            intent.putExtra("key", key);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
