/*
 * Adds battery-state and heart-rate broadcasts for one band model to SmartFit, with every instance
 * sharing one protocol object. Both broadcasts go out as ACTION_BLE_DEVICE_NOTIFY with the
 * "notify" extra set to "state" or "heartrate".
 */
package cn.daltetor.zfit;

import android.content.Intent;

import cn.daltetor.smartfit.SmartFit;

import java.util.Date;

/**
 * The Zone Plus band, spoken to through ZonePlusProtocol. minHR and maxHR are the running
 * extremes of the heart rates it reported.
 */
public class ZonePlusFit extends SmartFit {
	private static final long serialVersionUID = -2617459904312207745L;

	public int batteryState;
	/**
	 * The starting values are the opposite extremes, so any reported rate lies below the first and
	 * above the second.
	 */
	public int minHR = Integer.MAX_VALUE;
	public int maxHR = Integer.MIN_VALUE;

	public ZonePlusFit() {
		bleProtocol = ZonePlusProtocol.sharedInstance();
	}

	public void sendDeviceStateNotify() {
		Intent intent = new Intent(ACTION_BLE_DEVICE_NOTIFY);
		intent.putExtra("notify", "state");
		intent.putExtra("address", getAddress());
		intent.putExtra("firmware", firmwareVersion);
		intent.putExtra("batteryState", batteryState);
		intent.putExtra("battery", batteryLevel);
		mContext.sendBroadcast(intent);
	}

	public void sendHeartRateNotify(Date date, int heartRate, int type, String blePackage) {
		Intent intent = new Intent(ACTION_BLE_DEVICE_NOTIFY);
		intent.putExtra("notify", "heartrate");
		intent.putExtra("address", getAddress());
		intent.putExtra("date", date.getTime());
		intent.putExtra("heartRate", heartRate);
		// Until a rate has been recorded, receivers get Integer.MAX_VALUE and Integer.MIN_VALUE
		// here.
		intent.putExtra("minHR", minHR);
		intent.putExtra("maxHR", maxHR);
		mContext.sendBroadcast(intent);
	}
}
