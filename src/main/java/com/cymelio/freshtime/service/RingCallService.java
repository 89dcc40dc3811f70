/*
 * Watches phone call state and four device-connection broadcast actions while the service is
 * started. onStartCommand looks up the current watch, attaches a single call-state listener to the
 * TelephonyManager and registers the broadcast receiver. onDestroy unregisters the receiver and
 * detaches the listener. A ringing call is logged.
 */
package com.cymelio.freshtime.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;

public class RingCallService extends Service {
    public static final String TAG = "RingCallService";
    TelephonyManager telephonyManager;
    UikiWatch uikiWatch;
    private MyPhoneStateListener myPhoneStateListener;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        }
    };

    /**
     * Logs on CALL_STATE_RINGING; every other state goes on to the base PhoneStateListener
     * handling.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d("wei", "CALL_STATE_RINGING");
                    break;
                default:
                    break;
            }
            //监听来电
            super.onCallStateChanged(state, incomingNumber);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate() executed");

    }

    /**
     * Action strings must match exactly what the sending side broadcasts; each call builds a new
     * filter.
     */
    public IntentFilter initRecevierIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("BleDevice.onDeviceDisconnecting");
        intentFilter.addAction("BleDevice.onDeviceDisConnected");
        intentFilter.addAction("BleDevice.onServicesDiscovered");
        intentFilter.addAction("BleDevice.onDeviceReady");

        return intentFilter;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() executed");
        uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Created once and reused, so the listener registered here is the same object removed with
        // LISTEN_NONE in onDestroy.
        if (myPhoneStateListener == null) {
            myPhoneStateListener = new MyPhoneStateListener();
        }
        telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        IntentFilter intentFilter = initRecevierIntentFilter();
        registerReceiver(broadcastReceiver, intentFilter);
        // Returns the base Service result, which keeps its default restart behavior.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() executed");
        unregisterReceiver(broadcastReceiver);
        // telephonyManager is set only in onStartCommand, so it is still null if the service is
        // destroyed without ever having been started.
        if (telephonyManager != null) {
            telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no interface; the service is driven through
        // startService.
        return null;
    }
}
