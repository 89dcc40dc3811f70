/*
 * Reacts to phone broadcasts to alert a paired watch about incoming calls. When the phone starts
 * ringing and the user's call-alarm setting is 1 or 3, an active watch vibrates at once, while an
 * inactive one is connected and PhoneUtil.isCall is set. When the later BleDevice.onDeviceReady
 * broadcast arrives with that flag set, the watch vibrates and is disconnected again. Outgoing
 * calls are only logged.
 */
package com.cymelio.freshtime.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.daltetor.fitdata.fituser.FitUser;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;

//监听手机的来电状态和去电状态

public class PhoneReceiver extends BroadcastReceiver {
	TelephonyManager manager;

	@Override
	public void onReceive(Context context, Intent intent) {

		System.out.println("action d d d " + intent.getAction() + " " + PhoneUtil.isCall);

		//监听去电
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

			Log.d("wei", "call OUT:" + phoneNumber);

		}

		//监听来电
		if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			String state = intent
					.getStringExtra(android.telephony.TelephonyManager.EXTRA_STATE);
			// Other values, such as 0 or 2, leave ringing unannounced.
			int callAlarm = FitUser.currentFitUser.getIntPerperty("SmartFitKeyEnableCallAlarm");
			Log.d("wei", "state:" + state + " " + callAlarm);

			//判断是否处于来电状态
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) && (callAlarm == 1 || callAlarm ==3)) {
				UikiWatch  uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
				if(uikiWatch != null)
				{
					if(uikiWatch.isActive())
					{
						uikiWatch.setVibrate();
					}
					else
					{   //for phone call
						// The flag carries the pending alert over to the device-ready broadcast,
						// since vibrating has to wait for it.
						PhoneUtil.isCall =true;
						uikiWatch.connect();

					}
				}

			}
		}

		if (intent.getAction().equals("BleDevice.onDeviceReady")) {
			Log.d("wei", " check call call call");
			if (PhoneUtil.isCall) {
                Log.d("wei", "call call call");
				UikiWatch  uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
                if(uikiWatch != null)
					{
						uikiWatch.setVibrate();
						uikiWatch.disconnect();
					}

			}
			// Cleared on every ready event, so a later connection made for another reason does not
			// vibrate.
			PhoneUtil.isCall = false;
		}
	}

	// 创建一个监听对象，监听电话状态改变时向我们汇报
	PhoneStateListener listener = new PhoneStateListener() {

		// Only prints the new call state and number.
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				System.out.println("响铃:来电号码" + incomingNumber);
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				System.out.println("挂断");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("接听");
				break;
			}
		};
	};
}
