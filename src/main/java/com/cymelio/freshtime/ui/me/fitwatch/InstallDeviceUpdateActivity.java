/*
 * Runs the watch firmware update screen. It binds to one of two upgrade services, chosen by the
 * current watch's value, and once connected asks that service to begin with getServiceUpdate.
 * Progress comes back only as broadcasts, which the receiver turns into title and status text, a
 * progress bar and a percent label. Download, request and flashing failures, a no-update-needed
 * answer, success and link loss each close the screen after a short delay, while reboot-success
 * and device-ready events open later screens. A full wake lock is held while the screen is
 * resumed, and the back key is refused throughout.
 */
package com.cymelio.freshtime.ui.me.fitwatch;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetor.ble.BleDevice;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.fitdataview.ble.FitBleReceiver;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;
import com.cymelio.freshtime.service.UpgradeService;
import com.cymelio.freshtime.service.UpgradeServicePop;
import com.cymelio.freshtime.view.dialog.UpdateDialog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class InstallDeviceUpdateActivity extends BaseTitileActivity {

    private TextView updateText;
    private TextView updateTextTitle;
    private TextView timerText;

    private UpdateDialog updateDialog;

    private FitBleReceiver fitBleReceiver;
    private BleDevice bleDevice;

    private UpgradeService upgradeService;
    private UpgradeServicePop upgradeServicePop;

    /**
     * Upgrade status taken from the launching intent's upgrade_status extra; it becomes 1 when the
     * extra is absent.
     */
    private int upgrade = 0;
    private int resultUpgrade = -1;
    private ProgressBar progressBar;
    String path;
    String resultString = "";
    String fileName = "";

    private MyHandler mHandler;
    private TimerHandler timerHandler;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private UpdateHandler updateHandler;
    private TimerTask task;
    private final Timer timer = new Timer();
    private int timeCount = 0;

    private static final String TAG = "UpdateActivity";

    private int test = 0;
    private boolean upgradeSuccess = false;

    private int firmwareProgress = 0;

    /**
     * Total data count from the uiki.ota.upgrade.count broadcast. It is the divisor for the
     * percent shown on each sendcount broadcast, so a count broadcast must arrive before the first
     * sendcount.
     */
    private int firmwareCount = 0;
    private int firmwareSendCount = 0;

    UikiWatch uikiWatch;

    private boolean getActivite = false;

    private boolean isFinish = false;

    /**
     * Builds the filter for twelve uiki.ota actions covering the download, request and flashing
     * stages, plus the two BleDevice link events. Any action missing here never reaches the
     * receiver.
     */
    public IntentFilter initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("uiki.ota.downloadfile.start");
        intentFilter.addAction("uiki.ota.downloadfile.finish");
        intentFilter.addAction("uiki.ota.downloadfile.fail");
        intentFilter.addAction("uiki.ota.upgrade_disneed");
        intentFilter.addAction("uiki.ota.request_upgrade");
        intentFilter.addAction("uiki.ota.request_upgrade.fail");
        intentFilter.addAction("uiki.ota.upgrade.start");
        intentFilter.addAction("uiki.ota.upgrade.fail");
        intentFilter.addAction("uiki.ota.upgrade.count");
        intentFilter.addAction("uiki.ota.upgrade.sendcount");
        intentFilter.addAction("uiki.ota.upgrade.success");
        intentFilter.addAction("uiki.ota.upgrade.reboot.success");
        intentFilter.addAction("BleDevice.onDeviceReady");
        intentFilter.addAction("BleDevice.onDeviceDisConnected");
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_deveice_update;
        super.onCreate(savedInstanceState);
        setTitileBarColor(R.color.colorWithe);
        setRightText("");
        // With no back button and onKeyDown swallowing the back key, the screen only closes
        // through the delayed finish calls triggered by broadcasts.
        hideBackButton();
        getStatusIntent();
        initData();

    }

    //获取升级状态
    private void getStatusIntent() {
        Intent intent = getIntent();
        // Falls back to 1 when the caller did not put upgrade_status in the intent.
        upgrade = intent.getIntExtra("upgrade_status", 1);
    }

    private void initData() {
        // The current watch may be null; its watch value decides which upgrade service is bound
        // below and how the binder is cast in conn.
        uikiWatch  = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on during flashing. It is acquired in each
        // onResume, uncounted so that the one release 10 s after onDestroy ends it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        wakeLock.setReferenceCounted(false);
        updateText = (TextView) findViewById(R.id.update_text);
        updateTextTitle = (TextView) findViewById(R.id.update_title);
        timerText = (TextView) findViewById(R.id.timer);
        progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
        // A watch value of 0 binds UpgradeService; any other value, or no current watch at all,
        // binds UpgradeServicePop.
        if(uikiWatch != null && uikiWatch.getWatchValue() == 0) {
            Intent serviceIntent = new Intent(this, UpgradeService.class);
            bindService(serviceIntent, conn, BIND_AUTO_CREATE);
        }else {
            Intent serviceIntent = new Intent(this, UpgradeServicePop.class);
            bindService(serviceIntent, conn, BIND_AUTO_CREATE);
        }
        // Registered here and unregistered in onDestroy, so OTA and link events only update this
        // screen while it exists.
        registerReceiver(broadcastReceiver, initReceiver());
    }

    private void initUpgradeNotification() {


    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "action:" + action);
            // The action checks are separate ifs, but an intent carries a single action, so at
            // most one branch runs per broadcast.
            if(action.equals("uiki.ota.downloadfile.start")) {
                updateTextTitle.setText(getString(R.string.upgrade_start_download));
            }

            if(action.equals("uiki.ota.downloadfile.finish")) {
                updateTextTitle.setText(getString(R.string.upgrade_start_finish));
            }

            if(action.equals("uiki.ota.downloadfile.fail")) {
                updateTextTitle.setText(getString(R.string.upgrade_start_fail));
                // The no-argument Handler posts to the looper of the thread running onReceive, so
                // finish runs there 2 seconds later, leaving the failure message visible until the
                // screen closes.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);

            }
            if(action.equals("uiki.ota.upgrade_disneed")) {
                updateTextTitle.setText(getString(R.string.upgrade_disneed));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }

            if(action.equals("uiki.ota.request_upgrade")) {
                updateTextTitle.setText(getString(R.string.upgrade_request));
            }

            if(action.equals("uiki.ota.request_upgrade.fail")) {
                updateTextTitle.setText(getString(R.string.upgrade_request_fail));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }

            if(action.equals("uiki.ota.upgrade.start")) {
                updateTextTitle.setText(getString(R.string.being_upgraded));
                int stage = intent.getIntExtra("stage", 0);
                // The stage extra is zero-based and defaults to 0, so stage 0 is shown with the
                // number 1 between the two strings.
                updateText.setText(getString(R.string.being_upgraded) + (stage+1)+ getString(R.string.stage_text));

            }
            if(action.equals("uiki.ota.upgrade.fail")) {
                updateTextTitle.setText(getString(R.string.upgrade_fail));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }

            if(action.equals("uiki.ota.upgrade.count")) {
                firmwareCount = intent.getIntExtra("datacount", 0);
            }

            if(action.equals("uiki.ota.upgrade.sendcount")) {
                firmwareSendCount = intent.getIntExtra("datacount", 0);
                // Integer percent, truncated. For example, 250 sent of 1000 gives 250*100/1000 =
                // 25, and 999 of 1000 gives 99; 100% is only reached at equality or through the
                // success branch.
                int progress = firmwareSendCount * 100/firmwareCount;
                progressBar.setProgress(progress);
                timerText.setText(progress + "%");
            }

            if(action.equals("uiki.ota.upgrade.success")) {
                Log.d(TAG, "升级完成");
                updateTextTitle.setText(getString(R.string.upgrade_success));
                updateText.setText("升级完成，准备重启");
                timerText.setText("100%");
                progressBar.setProgress(100);
                // Success fills the bar and label to 100 regardless of the last sendcount, then
                // closes the screen after 1 second.
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);

            }

            if(action.equals("uiki.ota.upgrade.reboot.success")) {
                // Opens FinishUpgradeActivity without finishing this activity; closing it is left
                // to the success branch's delayed finish.
                startActivity(new Intent(InstallDeviceUpdateActivity.this, FinishUpgradeActivity.class));
            }

            // When the watch reports ready, the flow continues to hand setting in
            // WatchSetHourActivity.
            if(action.equals("BleDevice.onDeviceReady")) {
                Log.d(TAG, "重启完成");
                Intent intent1 = new Intent();
                intent1.setClass(InstallDeviceUpdateActivity.this, WatchSetHourActivity.class);
                startActivity(intent1);

            }

            if(action.equals("BleDevice.onDeviceDisConnected")) {
                Log.d(TAG, "设备断开 退出升级");
                updateTextTitle.setText("升级失败");
                updateText.setText("设备意外断开，退出");
                // Link loss waits 3 seconds before closing, a second longer than the failure
                // branches, so the disconnect message can be read.
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            }

        }
    };

    /**
     * Receives the binder for whichever service initData bound; the disconnect callback does
     * nothing, so upgradeService and upgradeServicePop keep their last values.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast must match the service that was bound, so the check repeats initData's
            // watch-value test. Value 0 uses UpgradeService and values 1 or 2 use
            // UpgradeServicePop. With no watch or any other value nothing is called, so no update
            // starts.
            if(uikiWatch != null && uikiWatch.getWatchValue() == 0) {
                upgradeService = ((UpgradeService.MsgBinder) service).getService();
                upgradeService.getServiceUpdate();
            }else if(uikiWatch != null && (uikiWatch.getWatchValue() == 1 || uikiWatch.getWatchValue() == 2)) {
                upgradeServicePop = ((UpgradeServicePop.MsgBinder) service).getService();
                upgradeServicePop.getServiceUpdate();
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(uikiWatch != null) {
            uikiWatch.disconnect();

        }

        unbindService(conn);
        unregisterReceiver(broadcastReceiver);
        timer.cancel();
        // The wake lock outlives the activity by 10 seconds. Because it is not reference counted,
        // this single release ends it no matter how many onResume calls acquired it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wakeLock.release();
            }
        }, 10000);

        isFinish = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Toast.makeText(this, "正在升级固件，请勿退出", Toast.LENGTH_SHORT).show();
        }else{
            flag = super.onKeyDown(keyCode,event);
        }
        return flag;
    }

    /**
     * Only message code 1 has an effect, showing the update-failed text; any other code is
     * ignored.
     */
    public class UpdateHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                updateText.setText(getString(R.string.update_fail));
            }
        }
    }

    /**
     * Holding the activity weakly means a queued message does not keep a destroyed screen
     * reachable.
     */
    private static class MyHandler extends Handler {
        //创建一个弱引用
        private WeakReference<InstallDeviceUpdateActivity> mWeakActivity;

        public MyHandler(InstallDeviceUpdateActivity activity) {
            mWeakActivity = new WeakReference<InstallDeviceUpdateActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped; otherwise arg1 is used
            // directly as the progress value.
            InstallDeviceUpdateActivity activity = mWeakActivity.get();
            if (activity != null) {
                activity.progressBar.setProgress( msg.arg1);
            }
        }
    }

    /**
     * Shows the value fixed at construction, not data from the message, so every message redraws
     * the same number.
     */
    private class TimerHandler extends Handler {
        private long timer;
        public TimerHandler(long timer) {
            this.timer = timer;
        }
        @Override
        public void handleMessage(Message msg) {
            Log.d("wei", "fffff");
            timerText.setText(timer+"");
            super.handleMessage(msg);
        }
    }
}
