package cn.daltetor.smartfit;

import android.content.Intent;
import android.util.Log;

import cn.daltetor.ble.BleSerialDevice;
import cn.daltetor.ble.ota.OTAUpgradeFile;
import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitDataManager;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import java.util.Date;

/**
 * A fitness device on the serial BLE link: incoming bytes go to its protocol, and the protocol's
 * results come back through the send* methods, which broadcast them as ACTION_BLE_DEVICE_NOTIFY
 * (told apart by the "notify" extra) and store history records in fit.db.
 */
public class SmartFit extends BleSerialDevice {
	private static final long serialVersionUID = 3344558776012398877L;

	/** Stride in centimetres and kilocalories per kilometre (a 60 kg walker) used by distance and calories. */
	static final int STRIDE_CM = 70;
	static final int KCAL_PER_KM = 62;

	public int firmwareVersion;
	public String serialNumber;
	public int mainPeriod, mainOntime, subPeriod, subOntime;
	public int productID, vendorID;
	public int sportTarget;
	/** The last step total reported, base steps included. */
	public int realSteps;
	public OTAUpgradeFile upgradeFile;

	public SmartFit() {
	}

	@Override
	public int parseData(byte[] data) {
		return bleProtocol.parsePacket(this, data);
	}

	/** Metres walked for the steps. */
	public static int distance(int steps) {
		return steps * STRIDE_CM / 100;
	}

	/** Kilocalories for the steps over the distance in metres. */
	public static int calories(int steps, int distance) {
		return distance * KCAL_PER_KM / 1000;
	}

	private Intent notifyIntent(String notify) {
		Intent intent = new Intent(ACTION_BLE_DEVICE_NOTIFY);
		intent.putExtra("notify", notify);
		intent.putExtra("address", getAddress());
		return intent;
	}

	public void sendRealtimeStepsNotify(Date date, int type, int duration, int steps, int distance, int calories) {
		realSteps = steps;
		Intent intent = notifyIntent("steps");
		intent.putExtra("date", date.getTime());
		intent.putExtra("type", type);
		intent.putExtra("duration", duration);
		intent.putExtra("steps", steps);
		intent.putExtra("distance", distance);
		intent.putExtra("calories", calories);
		mContext.sendBroadcast(intent);
	}

	public void sendHistoryStepsNotify(Date startDate, int type, int duration, int steps, int distance, int calories, String blePackage) {
		Log.d("BLE", "history steps " + startDate + "," + steps);
		FitDataManager dataManager = FitManagerFactory.defaultDataManager();
		dataManager.uploadSteps(0, 0, steps, DateTools.formatDate(startDate), duration, distance, calories, blePackage);
		Intent intent = notifyIntent("history");
		intent.putExtra("date", startDate.getTime());
		intent.putExtra("type", type);
		intent.putExtra("steps", steps);
		mContext.sendBroadcast(intent);
	}

	public void sendHistoryWalkRunNotify(Date startDate, int duration, int steps, int distance, int calories,
			int runSteps, int runDistance, int runCalories, String blePackage) {
		FitDataManager dataManager = FitManagerFactory.defaultDataManager();
		dataManager.uploadRunWalk(0, 0, steps, DateTools.formatDate(startDate), duration, distance, calories, blePackage);
		Intent intent = notifyIntent("walkrun");
		intent.putExtra("date", startDate.getTime());
		intent.putExtra("steps", steps);
		intent.putExtra("runSteps", runSteps);
		intent.putExtra("runDistance", runDistance);
		intent.putExtra("runCalories", runCalories);
		mContext.sendBroadcast(intent);
	}

	/** Sleep records start a new session key (1), which FitDataManager.setKey assigns later. */
	public void sendSleepNotify(Date date, int duration, int state, String blePackage) {
		FitDataManager dataManager = FitManagerFactory.defaultDataManager();
		dataManager.uploadSleepData(0, 0, date, duration, state, 1, blePackage);
		Intent intent = notifyIntent("sleep");
		intent.putExtra("date", date.getTime());
		intent.putExtra("duration", duration);
		intent.putExtra("state", state);
		mContext.sendBroadcast(intent);
	}

	public void sendSyncCompleteNotify(int code) {
		Intent intent = notifyIntent("sync");
		intent.putExtra("code", code);
		mContext.sendBroadcast(intent);
	}

	public void sendSportTargetNotify(int target) {
		Intent intent = notifyIntent("target");
		intent.putExtra("target", target);
		mContext.sendBroadcast(intent);
	}

	public void sendClickNotify(byte click) {
		Intent intent = notifyIntent("click");
		intent.putExtra("click", click);
		mContext.sendBroadcast(intent);
	}
}
