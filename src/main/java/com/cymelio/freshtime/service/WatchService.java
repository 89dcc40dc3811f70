/*
 * Pushes phone-call events to the current UikiWatch and keeps that watch connected while the
 * service lives. onStartCommand registers MyPhoneStateListener for call states. On ringing, a
 * watch whose value is 0 is only vibrated, while a value-1 watch gets the caller's contact
 * position, either at once or after a preferred delay; off-hook and idle stop the call on the
 * watch. A thread started in onCreate wakes every 60 s and posts to the handler, which reconnects
 * a value-1 watch and toggles the notification listener component. The uikiWatch field and the
 * needCall and setCall flags are shared by the listener, the handler, the receiver and the delayed
 * runnables.
 */
package com.cymelio.freshtime.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.daltetor.fitdata.cache.CacheManager;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;

import java.util.Set;

import net.sf.json.JSONArray;

public class WatchService extends Service {
    public static final String TAG = "WatchService";
    TelephonyManager telephonyManager;
    private MyPhoneStateListener mMyPhoneStateListener;

    private UikiWatch uikiWatch;
    private boolean needCall = true;//来电是否仍需提醒手表（延时提醒时检查）

    /**
     * Set when a value-0 watch rings while not connected; the receiver then vibrates it once the
     * device reports ready and clears the flag, so other connections do not cause a vibrate.
     */
    private boolean setCall = false;
    /**
     * Written by onDestroy and read by the polling thread; volatile makes the write visible to
     * that thread's loop.
     */
    private volatile boolean destroyed = false;

    /**
     * Built with no Looper argument, so it runs on the thread that constructs the service; the
     * polling thread hands its work here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Log.d(TAG,"handleMessage:" + msg.arg1);
            if (msg.arg1 == 1){
                uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
                // Only a value-1 watch is kept connected here; a value-0 watch is connected on
                // demand from the ringing path.
                if (uikiWatch != null && uikiWatch.getWatchValue() == 1 && !uikiWatch.isActive()){
                    uikiWatch.connect();
                }
                toggleNotificationListenerService();
                Log.d(TAG,"isNotificationListenerServiceEnabled:" + isNotificationListenerServiceEnabled(WatchService.this));
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The setCall guard ignores ready broadcasts from connections the ringing path did not
            // request.
            if (intent.getAction().equals("BleDevice.onDeviceReady") && setCall){
                uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
                uikiWatch.setVibrate();
                setCall = false;
                // The runnable reads the uikiWatch field when it fires, one second later, so it
                // disconnects whatever device the field holds at that moment.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uikiWatch.disconnect();
                    }
                },1000);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service only runs when started.
        return null;
    }

    /**
     * True only when this app's package is among those granted notification-listener access.
     */
    private boolean isNotificationListenerServiceEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * 返回来电号码在联系人列表中的位置
     * @return 位置，未找到返回-1
     */
    public int checkNumber(String string){
        // Scans the cached contactlist JSON array in order and compares each entry's number with
        // exact string equality, so the first duplicate wins; for example, with entries 123 and
        // 456, the number 456 gives 1.
        int pos = -1;
        CacheManager cacheManager = new CacheManager(this);
        String contactlist = cacheManager.getStringFromCache("contactlist");
        // When the cache holds no list, nothing is parsed and -1 is returned.
        if (!contactlist.equals("")){
            JSONArray jsonArray = JSONArray.fromObject(contactlist);
            for (int i = 0;i < jsonArray.size();i++){
                String number = jsonArray.getJSONObject(i).getString("number");
                if (string.equals(number)){
                    return i;
                }
            }
        }
        return pos;
    }

    /**
     * Delay in seconds, because the ringing path multiplies it by 1000; -1 when unset selects the
     * immediate push.
     */
    public int getDelayTime(){
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        int delayTime = sp.getInt("delaytime",-1);
        return delayTime;
    }

    /**
     * When true, callers skip setInCall(0), so numbers not in the contact list are not shown on
     * the watch.
     */
    public boolean isNotNeedOtherCall(){
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        boolean isNotNeedOtherCall = sp.getBoolean("isNeedOtherCall",false);
        return isNotNeedOtherCall;
    }

    /**
     * Master switch: when false, ringing reaches neither kind of watch.
     */
    public boolean isSwitchCall(){
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        boolean isSwitchCall = sp.getBoolean("checkIncall",false);
        return isSwitchCall;
    }

    public class MyPhoneStateListener extends PhoneStateListener {
        private boolean hook = false;//是否已摘机（接听）

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d(TAG,"onCallStateChanged:" + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: //来电
                    Log.d(TAG,"CALL_STATE_RINGING:" + incomingNumber);
                    // Fetches the device again on each ring; the off-hook and idle cases reuse
                    // this field without fetching it.
                    uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
                    // A value-0 watch only vibrates, and the method returns whether the switch is
                    // on or off.
                    if(uikiWatch != null && uikiWatch.getWatchValue() == 0) {
                        if (isSwitchCall()){
                            if (uikiWatch.isActive()) {
                                uikiWatch.setVibrate();
                            }else {
                                uikiWatch.connect();
                                setCall = true;
                            }
                        }
                        return;
                    }
                    if (uikiWatch == null || uikiWatch.getWatchValue() != 1){
                        return;
                    }
                    // Reset for each ring, so an idle event from an earlier call cannot cancel
                    // this ring's delayed push.
                    needCall = true;
                    final int delayTime = getDelayTime();//计算延迟时间
                    Log.d(TAG,"delayTime:" + delayTime);
                    final int index = checkNumber(incomingNumber);

                    Log.d(TAG,"checkNumber:" + index);
                    if (isSwitchCall()){
                        if (delayTime == -1){
                            if (index == -1){//未联系人中给来电号码
                                if (isNotNeedOtherCall()){
                                }else {
                                    if (uikiWatch != null){
                                        uikiWatch.setInCall(0);
                                    }
                                }
                            }else {//已存储联系人，此处index值返回的是第几个联系人id
                                if (uikiWatch != null){
                                    // The index is shifted by one because 0 marks an unknown
                                    // caller; for example, the third contact (index 2) is sent as
                                    // 3.
                                    uikiWatch.setInCall(index+1);
                                }
                            }
                        }else {//延时显示来电
                            // needCall is checked when the runnable fires; an idle event within
                            // the delay clears it. For example, a delayTime of 5 waits 5000 ms,
                            // and a call ended in 3 s is never shown.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (needCall){
                                        Log.d(TAG,"needCall delay");
                                        if (index == -1){//未联系人中给来电号码
                                            if (isNotNeedOtherCall()){
                                            }else {
                                                if (uikiWatch != null){
                                                    uikiWatch.setInCall(0);
                                                }
                                            }
                                        }else {//已存储联系人，此处index值返回的是第几个联系人id
                                            if (uikiWatch != null){
                                                uikiWatch.setInCall(index+1);
                                            }
                                        }
                                    }
                                }
                            },delayTime * 1000);
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //摘机（拨打电话）
                    if(uikiWatch == null || uikiWatch.getWatchValue() != 1) {
                        return;
                    }
                    uikiWatch.setStopCall();
                    // Remembers the answer, so the following idle event does not send setStopCall
                    // a second time.
                    hook = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:  //挂机
                    if(uikiWatch == null || uikiWatch.getWatchValue() != 1) {
                        // Cleared even on this early return, so a pending delayed push is still
                        // cancelled.
                        needCall = false;
                        return;
                    }
                    // Reached when the line goes idle without an off-hook, such as a ring that
                    // ended unanswered; the watch is told to stop the call here.
                    if (!hook){
                        uikiWatch.setStopCall();
                    }
                    hook = false;
                    needCall = false;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate() executed");
        // Loops until the service is destroyed, sleeping 60 s per pass. An interrupt is ignored and
        // the loop goes on. The work is handed to the handler so it runs on the thread that created
        // the service. The counter i is only logged.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (true){
                    try {
                        Thread.sleep(1000 * 60);
                    }catch (Exception e){

                    }
                    if (destroyed){
                        break;
                    }
                    android.os.Message message = new android.os.Message();
                    message.arg1 = 1;
                    // arg1 = 1 is the only value the handler acts on.
                    handler.sendMessage(message);
                    Log.d(TAG,"i:" + i++);
                }
            }
        });
        thread.start();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver,initRecevierIntentFilter());
    }

    public IntentFilter initRecevierIntentFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BleDevice.onDeviceReady");//连接成功
        return intentFilter;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() executed");
        //获取系统服务
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Created once, so repeated start commands reuse one listener and keep its hook state.
        if (mMyPhoneStateListener == null) {
            mMyPhoneStateListener = new MyPhoneStateListener();
        }
        // 绑定监听器
        telephonyManager.listen(mMyPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and registers the listener once more.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        if (telephonyManager != null) {
            // LISTEN_NONE stops call-state callbacks for this listener.
            telephonyManager.listen(mMyPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // The polling thread only notices this after its current sleep, up to 60 s later.
        destroyed = true;
        Log.d(TAG, "onDestroy() executed");
    }

    /**
     * Disables and then re-enables the NofiticationPushService component; DONT_KILL_APP keeps this
     * process running through both changes.
     */
    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NofiticationPushService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this, NofiticationPushService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
