package com.belvovan.uikible.watch;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.belvovan.uikible.ble.BleDevice;
import com.belvovan.uikible.ble.utils.WatchCmds;
import com.belvovan.uikible.ble.utils.WatchRecvs;
import com.belvovan.uikible.ble.utils.watchUtils;

import cn.daltetor.ble.ota.OTAUpgradeFile;
import cn.daltetor.smartfit.SmartFit;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The watch: sends the WatchCmds frames for its protocol value (0 the classic builders, 1 and 2
 * the *Pop builders) and parses the watch's replies (55 AA LEN TYPE SUB ... SUM, as
 * com.cymelio.watch.UikiBleProtocol reads them) into broadcasts: "UikiWatch.info" (type
 * fit_battery/battery, rssi/rssi, fit_version/version), "UikiWatch.real.healthdata",
 * "UikiWatch.history.healthdata", "UikiWatch.history.complete" and "UikiWatch.click". Each
 * history record goes to the data listener.
 */
public class UikiWatch extends BleDevice implements UikiWatchCallbacks {
    private static final String TAG = "UikiWatch";
    private String watchMSD;
    private int watchValue = 0;
    private int power = 0;
    private String version = "";
    private UikiWatchDataListener dataListener;
    /** The firmware upgrade under way; it gets the watch's upgrade answers (8,2 / 8,3 / 8,4). */
    public OTAUpgradeFile upgradeFile;

    public UikiWatch(Context context) {
        super(context);
    }

    public String getWatchMSD() {
        return watchMSD;
    }

    public void setWatchMSD(String watchMSD) {
        this.watchMSD = watchMSD;
    }

    public int getWatchValue() {
        return watchValue;
    }

    public void setWatchValue(int watchValue) {
        this.watchValue = watchValue;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setDataListener(UikiWatchDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Takes the device at this address, with the name it advertises.
     */
    public void setBluetoothDevice(String address) {
        setBleDevicesAddress(address);
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter != null) {
            setBleDevicesName(adapter.getRemoteDevice(address).getName());
        }
    }

    public boolean isActive() {
        return isReady();
    }

    private boolean send(byte[] cmd) {
        Log.d(TAG, "send:" + toHex(cmd));
        return writeCommand(cmd);
    }

    private boolean isPop() {
        return watchValue == 1 || watchValue == 2;
    }

    /**
     * Connects when the link is down; on a ready link, binds this phone to the watch.
     */
    public void initCallBack() {
        if (!isActive()) {
            connect();
            return;
        }
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        send(WatchCmds.getCMD_bindDevice(String.valueOf(id).hashCode()));
    }

    public boolean getBattery() {
        return send(isPop() ? WatchCmds.getCMD_getBatteryPop() : WatchCmds.getCMD_getBattery());
    }

    public boolean getVersion() {
        return send(isPop() ? WatchCmds.getCMD_getVersionPop() : WatchCmds.getCMD_getVersion());
    }

    public boolean syncCurrentTime() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        byte month = (byte) (cal.get(Calendar.MONTH) + 1);
        byte day = (byte) cal.get(Calendar.DAY_OF_MONTH);
        // 1 Monday ... 7 Sunday
        int week = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) cal.get(Calendar.MINUTE);
        byte second = (byte) cal.get(Calendar.SECOND);
        if (isPop()) {
            return send(WatchCmds.getCMD_setWatchDateTimePop(year, month, day, week, hour, minute, second));
        }
        send(WatchCmds.getCMD_setWatchDate(year, month, day, week));
        return send(WatchCmds.getCMD_setWatchTime(hour, minute, second));
    }

    public boolean setTimeMode() {
        return send(isPop() ? WatchCmds.getCMD_WatchEntrySettingPop() : WatchCmds.getCMD_WatchEntrySetting());
    }

    public boolean exitTimeMode() {
        return send(isPop() ? WatchCmds.getCMD_WatchExitSettingPop() : WatchCmds.getCMD_WatchExitSetting());
    }

    /** The hour and minute hands now stand at 12:00. */
    public boolean setNeedleReset() {
        return send(isPop() ? WatchCmds.getCMD_setWatchNeedlesPop((byte) 0, (byte) 0, (byte) 0, (byte) 0)
                : WatchCmds.getCMD_setWatchNeedles((byte) 0, (byte) 0));
    }

    /** The sport hand now stands at 0. */
    public boolean setSportNeedleReset() {
        return send(isPop() ? WatchCmds.getCMD_setSportNeedlesPop(0) : WatchCmds.getCMD_setSportNeedles(0));
    }

    /**
     * Runs a hand in time mode: type 1 hour or 2 minute (the main hands), 3 sport; speed 0 stops it.
     */
    public boolean runNeedle(int type, int speed, boolean clockwise) {
        if (type == 3) {
            return send(WatchCmds.getCMD_runSportWatch((byte) speed, !clockwise));
        }
        return send(WatchCmds.getCMD_runWatch((byte) speed, !clockwise));
    }

    public boolean setVibrate() {
        return send(isPop() ? WatchCmds.getCMD_setVibratePop() : WatchCmds.getCMD_setVibrate());
    }

    public boolean setInCall(int level) {
        return send(WatchCmds.getCMD_inCall(level));
    }

    public boolean setStopCall() {
        return send(WatchCmds.getCMD_stopCall());
    }

    public boolean setMessagePush(int flag) {
        return send(WatchCmds.getCMD_notifyPush(flag));
    }

    public boolean setStepsOutput() {
        return send(isPop() ? WatchCmds.getCMD_stepsOutputPop() : WatchCmds.getCMD_stepsOutput());
    }

    /**
     * Asks for the next history record; each record parsed asks for the one after it, until the
     * watch reports the sync finished.
     */
    public boolean getHistoryData() {
        return send(isPop() ? WatchCmds.getCMD_historyDataOutputPop() : WatchCmds.getCMD_historyDataOutput());
    }

    public boolean setStepsTarget(int target) {
        return send(isPop() ? WatchCmds.getCMD_setStepsTargetPop(target) : WatchCmds.getCMD_setStepsTarget(target));
    }

    /** Starts realtime steps on a ready link, else connects. */
    public void startDataScan() {
        if (isActive()) {
            setStepsOutput();
        } else {
            connect();
        }
    }

    public boolean entryClickMode() {
        return send(isPop() ? WatchCmds.getCMD_entryClickPop() : WatchCmds.getCMD_entryClick());
    }

    public boolean exitClickMode() {
        return send(isPop() ? WatchCmds.getCMD_exitClickPop() : WatchCmds.getCMD_exitClick());
    }

    public boolean setEvent(int idx, int year, int mon, int day, int hour, int min) {
        return send(isPop() ? WatchCmds.getCMD_setEventPop(idx, year, mon, day, hour, min)
                : WatchCmds.getCMD_setEvent(idx, year, mon, day, hour, min));
    }

    private void setEvents(List<HashMap<String, Object>> events, boolean pop) {
        for (int i = 0; i < events.size(); i++) {
            Date date = (Date) events.get(i).get("datetime");
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR), mon = cal.get(Calendar.MONTH) + 1, day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY), min = cal.get(Calendar.MINUTE);
            send(pop ? WatchCmds.getCMD_setEventPop(i, year, mon, day, hour, min)
                    : WatchCmds.getCMD_setEvent(i, year, mon, day, hour, min));
        }
    }

    /** Classic watch: clears the events, writes one per slot, then leaves event setting. */
    public void setEventList(List<HashMap<String, Object>> events) {
        send(WatchCmds.getCMD_clearEvent());
        setEvents(events, false);
        exitEventSetting();
    }

    public void setEventListPop(List<HashMap<String, Object>> events) {
        setEvents(events, true);
    }

    public boolean clearEventPop() {
        return send(WatchCmds.getCMD_clearEvent());
    }

    public boolean exitEventSetting() {
        return send(WatchCmds.getCMD_exitEvent());
    }

    public boolean clearAllAlarm() {
        return send(WatchCmds.getCMD_clearAlarm());
    }

    public boolean setClockAlarm(int index, int hour, int minute, int mode) {
        return send(isPop() ? WatchCmds.getCMD_setAlarmPop(index, mode, hour, minute)
                : WatchCmds.getCMD_setAlarm(index, mode, hour, minute));
    }

    public boolean saveAllAlarm() {
        return send(WatchCmds.getCMD_exitAlarmSetting());
    }

    @Override
    protected void onRssiRead(int rssi) {
        Intent intent = new Intent("UikiWatch.info");
        intent.putExtra("type", "rssi");
        intent.putExtra("rssi", rssi);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onDataSent(byte[] data) {
    }

    /**
     * A notification may hold several frames back to back; a frame with a bad sum is skipped, a
     * bad header or length ends the parse.
     */
    @Override
    public void onDataReceived(byte[] data) {
        WatchRecvs.recvData(data);
        int offset = 0;
        while (offset + 4 <= data.length) {
            if (data[offset] != 0x55 || data[offset + 1] != (byte) 0xaa) {
                Log.d(TAG, "error packet header");
                return;
            }
            int len = data[offset + 2] & 0xff;
            if (len < 2 || offset + len + 4 > data.length) {
                Log.d(TAG, "packet too short");
                return;
            }
            byte[] frame = new byte[len + 4];
            System.arraycopy(data, offset, frame, 0, frame.length);
            if (watchUtils.crc8(frame, 3, len) == frame[frame.length - 1]) {
                parseFrame(frame);
            } else {
                Log.d(TAG, "error crc");
            }
            offset += frame.length;
        }
    }

    private void parseFrame(byte[] data) {
        int type = data[3], sub = data[4];
        if (type == 5 && sub == 4) {
            Intent intent = new Intent("UikiWatch.info");
            intent.putExtra("type", "fit_battery");
            intent.putExtra("battery", (int) data[5]);
            mContext.sendBroadcast(intent);
        } else if (type == 5 && sub == 2) {
            Intent intent = new Intent("UikiWatch.click");
            intent.putExtra("click", (int) data[5]);
            mContext.sendBroadcast(intent);
        } else if (type == 1 && sub == 1) {
            Log.d(TAG, "bind result " + data[5]);
        } else if (type == 8 && sub == 1) {
            version = data[5] + "." + data[6] + "." + data[7] + "." + data[8];
            Intent intent = new Intent("UikiWatch.info");
            intent.putExtra("type", "fit_version");
            intent.putExtra("version", version);
            mContext.sendBroadcast(intent);
        } else if (type == 2 && sub == 4) {
            mContext.sendBroadcast(new Intent("UikiWatch.history.complete"));
        } else if (type == 2 && (sub == 1 || sub == 3)) {
            Intent intent = new Intent("UikiWatch.real.healthdata");
            intent.putExtra("type", "steps");
            intent.putExtra("stepsdata", intValue(data, 5) & 0xffffff);
            mContext.sendBroadcast(intent);
        } else if (type == 2 && sub == 5) {
            parseHistoryRecord(data);
            getHistoryData();
        } else if (type == 8 && data.length > 7 && upgradeFile != null) {
            parseUpgradeResult(sub, data[6]);
        }
    }

    /**
     * As com.cymelio.watch.UikiBleProtocol reads them: the result byte follows the echoed one; a
     * request answer 1 is ok, 2 failure, 3 to 5 the final OTA_UPGRADE_* result; a package answer
     * 3 is an index error.
     */
    private void parseUpgradeResult(int sub, int result) {
        if (sub == 2 && result >= 3 && result <= 5) {
            upgradeFile.setUpgradeResult(result);
        } else if (sub == 2 || sub == 3 || sub == 4) {
            upgradeFile.setExitCode(result == 1 ? 1 : result == 2 ? -1 : result == 3 ? 0 : -2, sub);
        }
    }

    /**
     * Record layout from byte 5: kind (1 walk, 2 run, 3 sleep), month, day, hour, minute, then for
     * steps the duration code and a 24-bit step count, for sleep the state and the end month, day,
     * hour, minute. The year is the phone's. Step records are stamped at the end of their half
     * hour and sleep times 90 minutes late, so both are moved back as UikiBleProtocol does.
     */
    private void parseHistoryRecord(byte[] data) {
        String hex = toHex(data);
        Intent intent = new Intent("UikiWatch.history.healthdata");
        if (data[5] == 1 || data[5] == 2) {
            Date start = recordDate(data, 6, -30);
            int steps = intValue(data, 11) & 0xffffff;
            int distance = SmartFit.distance(steps);
            if (dataListener != null) {
                dataListener.addStepRecord(start, steps, distance, SmartFit.calories(steps, distance), hex);
            }
            intent.putExtra("type", "steps");
            intent.putExtra("stepsdata", steps);
        } else if (data[5] == 3) {
            Date start = recordDate(data, 6, -90);
            Date end = recordDate(data, 11, -90);
            int during = (int) ((end.getTime() - start.getTime()) / 1000);
            if (dataListener != null) {
                dataListener.addSleepRecord(start, during, data[10], hex);
            }
            intent.putExtra("type", "sleep");
        } else {
            return;
        }
        mContext.sendBroadcast(intent);
    }

    private static Date recordDate(byte[] data, int offset, int adjustMinutes) {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), data[offset] - 1, data[offset + 1], data[offset + 2], data[offset + 3], 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MINUTE, adjustMinutes);
        return cal.getTime();
    }

    private static int intValue(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
