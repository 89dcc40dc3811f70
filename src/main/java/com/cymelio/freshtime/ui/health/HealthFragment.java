/*
 * Shows the health tab: live steps from the connected watch, today's sleep card and a list of
 * fitness entries, and drives the watch through its sync cycle. The view is inflated once and
 * reused, and the broadcast receiver is registered once on first creation and unregistered in
 * onDestroy. The receiver reacts to the watch's broadcasts. When history sync completes it reloads
 * today's sleep data, then a second later reads signal strength and battery and pushes calendar
 * events. The isDestroyed and isPause flags are shared with the delayed runnables, which may run
 * after the fragment has been paused or destroyed. Pull-to-refresh turns on step output or
 * reconnects, then asks for history data after two seconds.
 */
package com.cymelio.freshtime.ui.health;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetor.ble.BleDevice;
import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitDataManager;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.fitdata.datasource.FitDataSource;
import cn.daltetor.fitdata.fituser.FitUser;

import com.belvovan.uikible.watch.UikiWatch;
import com.cymelio.fitdataview.ble.FitBleReceiver;
import com.cymelio.fitdataview.fitchartview.chart.FitSleepChartView;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.FragmentBaseActivity;
import com.cymelio.freshtime.basefragment.BaseFragment;
import com.cymelio.freshtime.service.ClearService;
import com.cymelio.freshtime.ui.health.card.MySleepCard;
import com.cymelio.freshtime.ui.health.sleep.MySleepDataActivity;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;
import com.cymelio.freshtime.ui.me.alarm.MyAlarmListActivity;
import com.cymelio.freshtime.view.layout.MyCardView;
import com.cymelio.freshtime.view.layout.MyScrollView;
import com.cymelio.freshtime.view.mylistview.FitListView;
import com.cymelio.freshtime.watch.WatchStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Permission results arrive through EasyPermissions, which calls onPermissionsGranted or
 * onPermissionsDenied and re-runs cameraTask once both permissions are granted.
 */
public class HealthFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks{
    private static final String TAG = "HealthFragment";
    FreshTimeActivity freshTimeActivity;

    private View view;
    private RunViewPager viewPager;
    private FitBleReceiver fitBleReceiver;
    private TextView dateTextToday;
    private MySleepCard mySleepCardToday;
    private BleDevice bleDevice;

    private RelativeLayout watchConnectLayout;
    private ImageView connectImage;
    private TextView watchStatusTitle, watchStatusText;
    private Button buttonConnect;
    private FitListView fitListView;
    private MyCardView myCardView;
    LinearLayout lyBg;
    private ImageView buttonSetConnect, buttonCamera, buttonAlarm, buttonClose;
    /**
     * Only steps is reassigned in this class; distance, calories and change keep their initial 0.
     */
    private int steps = 0, calories = 0, distance = 0, change = 0;

    UikiWatch uikiWatch;
    private SharedPreferences sp;
    private static final int RC_CAMERA_PERM = 123;
    private MyScrollView userDefineScrollView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onDestroy and checked by the runnables posted with a delay, so they do not touch
     * views after the fragment is gone.
     */
    boolean isDestroyed = false;
    /**
     * True between onPause and onResume; the post-sync runnable skips the RSSI, battery and
     * calendar commands while it is set.
     */
    boolean isPause = false;

    /**
     * Dispatches on the action string with separate if checks rather than else-if. Only actions
     * added in initRecevierIntentFilter reach it, and some of those have no branch here.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, action);

            // Once the device is ready the version is requested. A later "UikiWatch.info"
            // broadcast of type fit_version turns on step output.
            if (action.equals("BleDevice.onDeviceReady")) {
                if (null != uikiWatch) {
                    uikiWatch.getVersion();
                }
            }

            if (action.equals("BleDevice.onDeviceDisConnected")) {
                // An empty string clears the connection status on the pager after a disconnect.
                viewPager.setConnectText("");
            }

            if (action.equals("UikiWatch.real.healthdata")) {
                String type = intent.getStringExtra("type");
                // Live step counts are shown at once and also stored in the user's "realSteps"
                // property, so initViewPager can show the last count when the view is rebuilt.
                if (type.equals("steps")) {
                    // Defaults to 0 if the broadcast carries no "stepsdata" extra.
                    steps = intent.getIntExtra("stepsdata", 0);
                    Log.d(TAG, "stepsdata:" + steps);
                    viewPager.setStepsText(steps, 0, 0);
                    FitUser.currentFitUser.setIntProperty("realSteps", steps);
                }
            }

            if (action.equals("UikiWatch.history.healthdata")) {

            }
            if (action.equals("UikiWatch.history.complete")) {
                Log.d(TAG, "UIKI_HISTORY_COMPLETE");
                viewPager.setConnectText(getString(R.string.data_sync_completed));

                // Rebuilds the day tables from the synced history before today's sleep is read
                // below.
                initSyncSteps();
                if (null != uikiWatch) {
                    // Sends the user's step target back to the watch after every completed sync.
                    uikiWatch.setStepsTarget(FitUser.currentFitUser.getIntPerperty("stepsTarget"));
                }

                // Waits one second before reading today's sleep. It uses the same steps as
                // initView, but here it only shows the card and never hides it.
                Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Date date = new Date();

                        // Today's date is passed through DateTools.initDate before the lookup, and
                        // the same value is used for the chart query.
                        date = DateTools.initDate(date);
                        final HashMap<String, Object> map = FitManagerFactory.defaultDataManager().sleepMap(date);

                        // A sleepTime of 0 means no sleep was recorded for today, and the card
                        // stays as it is.
                        if (! isDestroyed && ((int) map.get("sleepTime")) != 0){
                            FitSleepChartView fitSleepChartView = mySleepCardToday.getFitSleepChartView();

                            Log.d("wei", "today sleepTime:" + (int) map.get("sleepTime"));
                            dateTextToday.setVisibility(View.VISIBLE);
                            mySleepCardToday.setVisibility(View.VISIBLE);
                            dateTextToday.setText(getString(R.string.today));
                            // The stored sleepTime is divided by 1000 before display, so 27000000
                            // is passed as 27000. Integer division drops any remainder.
                            mySleepCardToday.setSleepText((int) map.get("sleepTime") / 1000);
                            mySleepCardToday.setTargetText((int) map.get("sleepTime") / 1000, FitUser.currentFitUser.getIntPerperty("sleepTarget"));

                            // The chart view is handed to the query and returned as chartView in
                            // the callback. Its data and the card's start time are set only when
                            // the query succeeds.
                            FitManagerFactory.defaultDataManager().query(fitSleepChartView, date, 0, 2, new FitDataManager.FitQueryCallback() {
                                @Override
                                public void onQueryResult(boolean success, FitDataSource fitDataSource, Object chartView) {
                                    if (success){
                                        ((FitSleepChartView)chartView).setData(fitDataSource, getContext());
                                        mySleepCardToday.setStartTime(((FitSleepChartView)chartView).getStartTime());
                                    }
                                }
                            });

                            mySleepCardToday.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    // The map's "time" entry is passed as a string so the detail
                                    // screen can open the same day.
                                    intent.putExtra("time", map.get("time").toString());
                                    intent.setClass(getActivity(), MySleepDataActivity.class);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }
                    }
                }, 1000);

                // Refreshes the fitness list with the newly synced data.
                fitListView.updateData();

                // Runs a second after the sync completes, about as late as the sleep runnable
                // above, so their order is not fixed by this code.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (! isDestroyed) {
                            viewPager.setConnectText(getString(R.string.connecting_watch));
                            if (uikiWatch != null && ! isPause) {
                                uikiWatch.readRssi();
                                uikiWatch.getBattery();
                                // Blocks the calling thread for 100 ms after the RSSI and battery
                                // requests, before any calendar command is sent.
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                SharedPreferences sp = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                                // Calendar sync happens only if the "checkEvent" flag in the
                                // "user" preferences is true; it defaults to false.
                                boolean isSyncCalendar = sp.getBoolean("checkEvent", false);
                                FitUser.currentFitUser.getIntPerperty("SmartFitKeyEnableCallAlarm");

                                if (isSyncCalendar) {
                                    Log.d(TAG, "getCalendarEvent");
                                    try {
                                        // Watch value 0 takes the event list directly on this
                                        // thread. Value 1 clears and resends it on a
                                        // SetEventThread. Any other value sends no events.
                                        if (uikiWatch.getWatchValue() == 0) {
                                            uikiWatch.setEventList(com.belvovan.uikidata.datamanager.FitManagerFactory.dataManager().getCalendarEvent());
                                        } else if (uikiWatch.getWatchValue() == 1) {
                                            new SetEventThread().start();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }, 1000);
            }
            if (action.equals("UikiWatch.info")) {
                String type = intent.getStringExtra("type");
                // The version reply is the point at which live step output is enabled, following
                // the getVersion request sent on device ready.
                if (type.equals("fit_version")) {
                    viewPager.setConnectText(getString(R.string.connecting_watch));
                    if (null != uikiWatch) {
                        uikiWatch.setStepsOutput();
                    }
                }
                if (type.equals("fit_battery")) {
                // A missing "battery" extra is read as 0 and passed on to setPower.
                int battery = intent.getIntExtra("battery",0);
                if (uikiWatch != null)
                    uikiWatch.setPower(battery);
                }
            }
            if (action.equals("uikiwatch_action_bind")){
                viewPager.setConnectText(getString(R.string.connecting_watch));
            }

            if (action.equals("uikiwatch_action_unbind")){
                // Unbinding sets a single space rather than an empty string; the disconnect branch
                // uses "".
                viewPager.setConnectText(" ");
            }
        }
    };

    /**
     * Clears the watch's events and then sends the calendar list, off the main thread, for watches
     * whose getWatchValue() is 1.
     */
    public class SetEventThread extends Thread{
        @Override
        public void run() {
            if (uikiWatch != null){
                uikiWatch.clearEventPop();
                uikiWatch.setEventListPop(com.belvovan.uikidata.datamanager.FitManagerFactory.dataManager().getCalendarEvent());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        freshTimeActivity = (FreshTimeActivity) getActivity();
        // Keeps the inflated view across view recreations, so the views, listeners and receiver
        // are set up only once. initViewPager still runs on each call and resets the pager to page
        // 0.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_health_tab, null);
            initView();
            initWatchButtonView();
            // Once per instance, as onDestroy unregisters the receiver once.
            initStepsData();
            initClear();
        }
        initViewPager();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Forwarding to EasyPermissions lets it match RC_CAMERA_PERM and call the granted, denied
        // or annotated methods.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG,"onRequestPermissionsResult1111");
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG,"onPermissionsGranted:" + requestCode + ":" + perms.size());

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG,"onPermissionsDenied:" + requestCode + ":" + perms.size());
        // Reuses the rationale text as the message when the user refuses a permission.
        Toast.makeText(getContext(), getString(R.string.request_camera_storage), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "fragment destory");
        isDestroyed = true;
        // Pairs with the single registration in initStepsData.
        getContext().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Builds the set of actions the receiver listens to; its Chinese comments label the Bluetooth
     * and watch events.
     */
    public IntentFilter initRecevierIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BleDevice.onDeviceDisconnecting");          //蓝牙断开连接
        intentFilter.addAction("BleDevice.onDeviceDisConnected");           //蓝牙断开连接
        intentFilter.addAction("BleDevice.onServicesDiscovered");           //蓝牙服务发现
        intentFilter.addAction("BleDevice.onDeviceReady");                  //设备就绪
        intentFilter.addAction("UikiWatch.real.healthdata");                //实时响应
        intentFilter.addAction("UikiWatch.history.healthdata");             //历史记录数据
        intentFilter.addAction("UikiWatch.info");                           //通用
        intentFilter.addAction("UikiWatch.history.complete");
        intentFilter.addAction("uikiwatch_action_bind");
        intentFilter.addAction("uikiwatch_action_unbind");

        return intentFilter;
    }

    /**
     * Called directly by the camera icon, and called again by EasyPermissions after RC_CAMERA_PERM
     * is granted, so it opens the camera without a second tap.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void cameraTask() {
        // Both camera and external-storage write access must be held before the camera screen
        // opens; otherwise both are requested together.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FitCameraActivity.class);
            startActivity(intent);
        }else {
            EasyPermissions.requestPermissions(this, getString(R.string.request_camera_storage), RC_CAMERA_PERM, perms);
        }
    }

    private void initStepsData() {
        // getDefaultAdapter returns null on devices without Bluetooth, and then the enable step is
        // skipped.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        }

        // The watch reference may be null here; every use in this class checks for null first.
        uikiWatch = com.belvovan.uikidata.datamanager.FitManagerFactory.defaultFitManager().getCurrentUikiDevice();

        // Registered on the context with the fragment's own receiver, so broadcasts keep arriving
        // while the fragment is paused until onDestroy unregisters it.
        getContext().registerReceiver(broadcastReceiver, initRecevierIntentFilter());
    }

    private void initView() {
        lyBg = (LinearLayout) view.findViewById(R.id.tab_bg);
        lyBg.setBackgroundColor(getResources().getColor(R.color.tab_health_bg));
        dateTextToday = (TextView) view.findViewById(R.id.date_text_today);
        mySleepCardToday = (MySleepCard) view.findViewById(R.id.mysleep_card_today);
        viewPager = (RunViewPager) view.findViewById(R.id.viewpager);

        // These views are looked up in the activity's layout, not in the fragment's view, so
        // freshTimeActivity must be set before initView runs.
        watchConnectLayout = (RelativeLayout) freshTimeActivity.findViewById(R.id.layout_watchconnect);
        watchStatusTitle = (TextView) freshTimeActivity.findViewById(R.id.watchstatus_title);
        watchStatusText = (TextView) freshTimeActivity.findViewById(R.id.watchstatus_text);
        buttonConnect = (Button) freshTimeActivity.findViewById(R.id.connect_button);
        connectImage = (ImageView) freshTimeActivity.findViewById(R.id.watchstatus_img);
        buttonClose = (ImageView) freshTimeActivity.findViewById(R.id.button_close);

        buttonCamera = (ImageView) view.findViewById(R.id.icon_camera);
        buttonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraTask();
            }
        });
        fitListView = (FitListView) view.findViewById(R.id.myfitlist_view);
        myCardView = (MyCardView) view.findViewById(R.id.cardview_boot);

        // The sleep card and its date label start hidden and appear only when today's sleep data
        // is found below.
        mySleepCardToday.setVisibility(view.GONE);
        dateTextToday.setVisibility(view.GONE);

        // An empty fitness list shows the boot card in place of the sleep data; otherwise today's
        // sleep is loaded at once.
        if (fitListView.getListCount() == 0) {
            myCardView.setVisibility(View.VISIBLE);
        } else {
            myCardView.setVisibility(View.GONE);

            Date date = new Date();

            date = DateTools.initDate(date);
            final FitSleepChartView fitSleepChartView = mySleepCardToday.getFitSleepChartView();
            final HashMap<String, Object> map = FitManagerFactory.defaultDataManager().sleepMap(date);

            if (((int) map.get("sleepTime")) != 0){
                Log.d("wei", "today sleepTime:" + (int) map.get("sleepTime"));
                dateTextToday.setVisibility(View.VISIBLE);
                mySleepCardToday.setVisibility(View.VISIBLE);
                dateTextToday.setText(getString(R.string.today));
                mySleepCardToday.setSleepText((int) map.get("sleepTime") / 1000);
                mySleepCardToday.setTargetText((int) map.get("sleepTime") / 1000, FitUser.currentFitUser.getIntPerperty("sleepTarget"));

                FitManagerFactory.defaultDataManager().query(fitSleepChartView, date, 0, 2, new FitDataManager.FitQueryCallback() {
                    @Override
                    public void onQueryResult(boolean success, FitDataSource fitDataSource, Object chartView) {
                        if (success){
                            ((FitSleepChartView)chartView).setData(fitDataSource, getContext());
                            mySleepCardToday.setStartTime(((FitSleepChartView)chartView).getStartTime());
                        }
                    }
                });

                mySleepCardToday.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("time", map.get("time").toString());
                        intent.setClass(getActivity(), MySleepDataActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
            }
        }

        buttonAlarm = (ImageView) view.findViewById(R.id.icon_alarm);
        buttonAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyAlarmListActivity.class);
                startActivity(intent);
            }
        });

        // If the watch is already connected when the view is built, live step output is turned on
        // without waiting for the version reply.
        if (null != uikiWatch && uikiWatch.isActive()) {
            uikiWatch.setStepsOutput();
        }

        userDefineScrollView = (MyScrollView) view.findViewById(R.id.user_scrollview);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);

        // A refresh turns on step output for an active watch, or starts a connection if it is not
        // active, then checks again after two seconds.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (null != uikiWatch) {
                    if (uikiWatch.isActive()) {
                        Log.d(TAG, "isActive setStepsOutput");
                        uikiWatch.setStepsOutput();
                    } else {
                        Log.d(TAG, "connect");
                        uikiWatch.connect();
                    }

                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != uikiWatch) {
                            if (uikiWatch.isActive()){
                                // History is requested only if the watch is active after the
                                // two-second wait. Completion is signalled by the
                                // "UikiWatch.history.complete" broadcast.
                                uikiWatch.getHistoryData();
                            }
                        }
                        swipeRefreshLayout.setRefreshing(false);

                        Date date = new Date();

                        // The pager shows the local time of the refresh, formatted by
                        // DateTools.formatDateTimeUnSec.
                        viewPager.setUpdateTime(DateTools.formatDateTimeUnSec(date));
                    }
                }, 2000);
            }
        });

        // Re-selecting the tab scrolls the content back to the top. Posting with no delay runs the
        // scroll after the current message finishes.
        freshTimeActivity.setTabListener(new FragmentBaseActivity.TabListener() {
            @Override
            public void onResult() {
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userDefineScrollView.smoothScrollTo(0, 0);
                    }
                }, 0);
            }
        });
    }

    public void initViewPager() {
        viewPager.setCurrentItem(0);

        // Shows the connecting text if the data manager's current device is connected or
        // reconnecting. Nothing is cleared when there is no device.
        if (FitManagerFactory.currentFitDevice() != null){
            if (FitManagerFactory.currentFitDevice().isActive() || FitManagerFactory.currentFitDevice().isReconnecting()){
                viewPager.setConnectText(getString(R.string.connecting_watch));
            }
        }

        // Restores the last live step count saved by the receiver. Distance and calories are
        // always 0 here.
        steps = FitUser.currentFitUser.getIntPerperty("realSteps");
        viewPager.setStepsText(steps, distance, calories);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 uses the health background and page 1 the sleep blue. The activity's
                // fragmentListener gets the same color resource id so the rest of the screen can
                // match.
                if (position == 0){
                    if (freshTimeActivity.fragmentListener != null){
                        freshTimeActivity.fragmentListener.onResult(R.color.tab_health_bg);
                    }
                    lyBg.setBackgroundColor(getResources().getColor(R.color.tab_health_bg));
                } else if (position == 1){
                    if (freshTimeActivity.fragmentListener != null){
                        freshTimeActivity.fragmentListener.onResult(R.color.sleep_blue);
                    }
                    lyBg.setBackgroundColor(getResources().getColor(R.color.sleep_blue));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Turns off pull-to-refresh while a page is being dragged, so a sideways swipe
                // cannot start a refresh, and turns it back on in the other scroll states.
                if (state == ViewPager.SCROLL_STATE_DRAGGING){
                    swipeRefreshLayout.setEnabled(false);
                }else {
                    swipeRefreshLayout.setEnabled(true);

                }
            }
        });
    }

    private void initClear() {
        // Started once per fragment instance, together with the other first-creation setup in
        // onCreateView.
        Intent intent = new Intent(getActivity(), ClearService.class);
        getContext().startService(intent);
    }

    private void initWatchButtonView() {
        buttonSetConnect = (ImageView) view.findViewById(R.id.icon_watch);
        // Picks the watch icon from the bind status. Statuses 2 and 3 share the connected icon,
        // and any other value keeps the icon from the layout.
        switch (WatchStatus.checkBindStatus()){
            case 0:
                buttonSetConnect.setImageDrawable(getResources().getDrawable(R.drawable.freshtime_watch_normal));
                break;
            case 1:
                buttonSetConnect.setImageDrawable(getResources().getDrawable(R.drawable.freshtime_watch_bind_unconnect));
                break;
            case 2:
                buttonSetConnect.setImageDrawable(getResources().getDrawable(R.drawable.freshtime_watch_connect));
                break;
            case 3:
                buttonSetConnect.setImageDrawable(getResources().getDrawable(R.drawable.freshtime_watch_connect));
                break;
            default:
                break;
        }

        buttonSetConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Runs setKey and initSleepData before checking whether the day table already has a row for
     * today. queryData runs only when that row is missing.
     */
    public void initSyncSteps() {
        FitManagerFactory.defaultDataManager().setKey();
        FitManagerFactory.defaultDataManager().initSleepData();

        Date date = new Date();

        // The "time" column is matched against today's date formatted by
        // DateTools.formatDateUnTime.
        if (!FitManagerFactory.defaultDataManager().isTableHasValueProvide(FitDataManager.TABLE_FIT_DAY_DATA, "time", DateTools.formatDateUnTime(date))) {
            FitManagerFactory.defaultDataManager().queryData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        Log.d("wei", "HealthFragment onResume");
        // Reads the current watch again on each resume, since the data manager's current device
        // may have changed while the fragment was paused.
        uikiWatch = com.belvovan.uikidata.datamanager.FitManagerFactory.defaultFitManager().getCurrentUikiDevice();

        if (uikiWatch != null) {
            if (uikiWatch.isActive()) {
                Log.d(TAG, "uikiWatch.isActive()");
            } else {
                Log.d(TAG, "uikiWatch.is not Active()");
            }
        }

            // Shows the latest steps value with distance and calories as 0, matching what the
            // live-steps branch of the receiver shows.
            viewPager.setStepsText(steps, 0, 0);

    }
}
