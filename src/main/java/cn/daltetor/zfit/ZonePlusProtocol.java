/*
 * Builds command frames for a wrist device and decodes the frames it sends back. Every frame
 * starts with PRODUCT_ID, then a command group byte, a function byte and an optional payload; each
 * static builder passes these to one of the makeCommand overloads. parsePacket is the receiving
 * side: it checks the product byte, switches on group and then function, and writes decoded values
 * onto the ZonePlusFit device or hands them to its notify methods. sharedInstance keeps one lazily
 * created parser.
 */
package cn.daltetor.zfit;

import cn.daltetor.ble.BleDevice;
import cn.daltetor.ble.BleProtocol;
import cn.daltetor.comm.ByteUtils;
import cn.daltetor.comm.StringUtils;

import java.util.Date;

public class ZonePlusProtocol extends BleProtocol {

	private static final long serialVersionUID = 4127411374387033798L;
	
	/**
	 * Leads every outgoing frame, and parsePacket rejects any incoming frame whose first byte
	 * differs.
	 */
	public static final byte PRODUCT_ID = 0x03;

    /**
     * Group ids go in byte 1 of a frame. The FUNCTION_ ids below are unique only within one group,
     * so several of them share the value 0x01.
     */
    public static final byte COMMAND_SYSTEM = 0x00;
    public static final byte COMMAND_GET = 0x01;
    public static final byte COMMAND_SET = 0x02;
    public static final byte COMMAND_BIND = 0x03;
    public static final byte COMMAND_NOTIFY = 0x04;
    public static final byte COMMAND_CONTROL = 0x05;
    public static final byte COMMAND_BLE = 0x06;
    public static final byte COMMAND_HEALTH = 0x07;


    /*
     * System function id
     */
    public static final byte FUNCTION_REBOOT = 0x01;
    public static final byte FUNCTION_START_SYNC = 0x05;

    /*
     * Get information function id
     */
    public static final byte FUNCTION_MAC_ADDRESS = 0x01;
    public static final byte FUNCTION_INFORMATION = 0x02;

    /*
     * Settings function id
     */
    public static final byte FUNCTION_TIME = 0x01;

    public static final byte FUNCTION_CLOCK_ALARM = 0x03;
    public static final byte FUNCTION_EXERCISE_ALARM = 0x04;
    public static final byte FUNCTION_ANTILOSS_ALARM = 0x05;

    /*
     * Notify function id
     */
    public static final byte FUNCTION_INCALL_NOTIFY = 0x01;
    public static final byte FUNCTION_ANSWER_NOTIFY = 0x02;
    public static final byte FUNCTION_SMS_NOTIFY = 0x03;


    /*
     * health statistics function id
     * */
    public static final byte FUNCTION_HEALTH_REALTIME_STEP = 0x01;
    public static final byte FUNCTION_HEALTH_REALTIME_HR = 0x02;
    public static final byte FUNCTION_HEALTH_HISTORY_STEP = 0x03;
    public static final byte FUNCTION_HEALTH_HISTORY_SLEEP = 0x04;


    /*
     * Control function id
     */
    public static final byte FUNCTION_HEARTRATE_SWITCH = 0x01;
    public static final byte FUNCTION_CAMERA_SWITCH = 0x02;

    public static final int OPER_SYSTEM_REBOOT = 0x01;
    public static final int OPER_GET_MAC_ADDRESS = 0x01;
    public static final int OPER_GET_INFORMATION = 0x02;
    public static final int OPER_SET_TIME = 0x01;


    public ZonePlusProtocol() {

    }

    protected static ZonePlusProtocol mInstance = null;

    /**
     * Fixed 4-byte frame whose byte 3 stays zero because Java zero-fills new arrays. For example,
     * (COMMAND_HEALTH, FUNCTION_HEALTH_HISTORY_STEP) gives 03 07 03 00.
     */
    public static byte[] makeCommand(byte id, byte func) {
        byte[] cmd = new byte[4];
        cmd[0] = PRODUCT_ID;
        cmd[1] = id;
        cmd[2] = func;

        return cmd;
    }

    /**
     * Same 4-byte layout with one payload byte in position 3; the one-byte switch and alarm
     * setters use it.
     */
    public static byte[] makeCommand(byte id, byte func, byte val) {
        byte[] cmd = new byte[4];
        cmd[0] = PRODUCT_ID;
        cmd[1] = id;
        cmd[2] = func;
        cmd[3] = val;

        return cmd;
    }

    /**
     * Variable-length frame: 3 header bytes followed by a copy of the payload. Null data gives the
     * header alone, 3 bytes rather than the 4 of the other overloads.
     */
    public static byte[] makeCommand(byte id, byte func, byte[] data) {
        byte[] cmd;
        if (null == data) {
            cmd = new byte[3];
        } else {
            cmd = new byte[3 + data.length];
        }
        cmd[0] = PRODUCT_ID;
        cmd[1] = id;
        cmd[2] = func;
        if (null != data) {
            System.arraycopy(data, 0, cmd, 3, data.length);
        }

        return cmd;
    }

    /**
     * POST: System reboot
     * 
     * @return
     */
    public static byte[] rebootDevice() {
        return makeCommand(COMMAND_SYSTEM, FUNCTION_REBOOT, null);
    }

    /**
     * GET: MAC address
     * 
     * @return
     */
    public static byte[] getDeviceAddress() {
        return makeCommand(COMMAND_GET, FUNCTION_MAC_ADDRESS, null);
    }

    /**
     * GET: device information
     * 
     * @return
     */
    public static byte[] getDeviceInformation() {
        return makeCommand(COMMAND_GET, FUNCTION_INFORMATION, null);
    }

    /**
     * POST: Set time YEAR/MONTH/DAY/HOUR/MINUTE/SECOND
     * 
     * @param year
     *            2000 or later, otherwise null is returned
     * @param month
     *            0-12
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @return
     */
    public static byte[] setDeviceTime(int year, int month, int day, int hour,
            int minute, int second) {
        byte[] cmd = null;
        // Only year and month are checked. Day, hour, minute and second are written as given, each
        // keeping only its low 8 bits.
        if ((year >= 2000) && (month >= 0) && (month <= 12)) {
            byte[] data = new byte[7];
            // The year is sent big-endian in two bytes, e.g. 2015 = 0x07DF becomes 0x07 then 0xDF.
            data[0] = (byte) ((year & 0xFF00) >> 8);
            data[1] = (byte) (year & 0xFF);
            data[2] = (byte) month;
            data[3] = (byte) day;
            data[4] = (byte) hour;
            data[5] = (byte) minute;
            data[6] = (byte) second;

            // The full frame is 10 bytes: 3 header bytes plus the 7-byte date payload.
            cmd = makeCommand(COMMAND_SET, FUNCTION_TIME, data);
        }

        return cmd;
    }

    /**
     * 设置生理信息等
     * 
     * @param height
     *            cm
     * @param weight
     *            Kg
     * @param lang
     * @param age
     * @param sex
     *            true: female false: male
     * @param is24
     *            24H system
     * @param isMetricSystem
     *            Metric system
     * @return
     */
    public static byte[] setBaseInformation(int height, int weight, int lang,
            int age, boolean sex, boolean is24,
            boolean isMetricSystem) {
        byte[] data = new byte[7];
        // Flags are encoded as female 2 and male 1, a 24-hour clock as 0 and otherwise 1, metric
        // as 0 and otherwise 1.
        data[0] = (byte) (sex ? 2 : 1);
        data[1] = (byte) age;
        // Height and weight keep only their low 8 bits, so 180 cm is sent as the byte 0xB4.
        data[2] = (byte) height;
        data[3] = (byte) weight;
        data[4] = (byte) lang;
        data[5] = (byte) (is24 ? 0 : 1);
        data[6] = (byte) (isMetricSystem ? 0 : 1);

        // Sent under COMMAND_SET with function 0x02, the same number the information query uses
        // under COMMAND_GET. The group byte tells the two apart.
        return makeCommand(COMMAND_SET, FUNCTION_INFORMATION, data);
    }

    /**
     * 闹钟列表
     * First data byte: bit0 - 1: enable clock 1
     *                  bit1 - 1: enable clock 2
     * 
     * @param alarm1
     * @param hour1
     * @param minute1
     * @param second1
     * @param alarm2
     * @param hour2
     * @param minute2
     * @param second2
     * @return
     */
    public static byte[] setAlarm(boolean alarm1, int hour1, int minute1,
            int second1, boolean alarm2, int hour2,
            int minute2, int second2) {
        // Bit 0 enables the first alarm and bit 1 the second. Both on gives 3; only the second
        // gives 2.
        byte enable = 0;
        if (alarm1) {
            enable |= 1;
        }
        if (alarm2) {
            enable |= 2;
        }
        byte[] data = new byte[7];
        data[0] = enable;
        data[1] = (byte) hour1;
        data[2] = (byte) minute1;
        data[3] = (byte) second1;
        data[4] = (byte) hour2;
        data[5] = (byte) minute2;
        data[6] = (byte) second2;

        return makeCommand(COMMAND_SET, FUNCTION_CLOCK_ALARM, data);
    }

    public static byte[] setExerciseAlarm(int during) {
        // The duration is cut to one byte, so 300 is sent as 44.
        byte data = (byte) during;
        return makeCommand(COMMAND_SET, FUNCTION_EXERCISE_ALARM, data);
    }

    /**
     * 设置防丢提醒
     * @param enable
     * @return
     */
    public static byte[] setAntiLossAlarm(boolean enable) {
        byte data = (byte)(enable?1:0);
        return makeCommand(COMMAND_SET, FUNCTION_ANTILOSS_ALARM, data);
    }
    
    /**
     * 设置来电提醒
     * @param phone
     * @return
     */
    public static byte[] setNotifyIncall(String phone) {
        byte[] data = null;
        if (null != phone) {
            // getBytes uses the platform default charset. A null phone yields a 3-byte frame with
            // no number.
            data = phone.getBytes();
        }
        return makeCommand(COMMAND_NOTIFY, FUNCTION_INCALL_NOTIFY, data);
    }

    public static byte[] setIncallAnswer() {
        return makeCommand(COMMAND_NOTIFY, FUNCTION_ANSWER_NOTIFY, null);
    }

    public static byte[] setSMSNotify() {
        return makeCommand(COMMAND_NOTIFY, FUNCTION_SMS_NOTIFY, null);
    }

    public static byte[] setHeartbeatSwitch(boolean on) {
        byte data = (byte) (on ? 1 : 0);

        return makeCommand(COMMAND_CONTROL, FUNCTION_HEARTRATE_SWITCH, data);
    }

    public static byte[] setCameraSwitch(boolean open) {
        byte data = (byte) (open ? 1 : 0);

        return makeCommand(COMMAND_CONTROL, FUNCTION_CAMERA_SWITCH, data);
    }



    public static byte[] startStepsSync() {
        // Requests step history; the replies are decoded in the FUNCTION_HEALTH_HISTORY_STEP case
        // of parsePacket.
        return makeCommand(COMMAND_HEALTH ,FUNCTION_HEALTH_HISTORY_STEP);
    }

    @Override
    public int parsePacket( BleDevice device, byte[] packet ) {
        // Returns -1 when the product byte does not match and 0 for every other frame. Frames with
        // an unknown group or function pass through the switches untouched.
        int ret = 0;

        // The device must be a ZonePlusFit; any other BleDevice makes this cast throw
        // ClassCastException.
        ZonePlusFit fitDevice = (ZonePlusFit) device;

        if ( packet[0] != PRODUCT_ID ) {
            return -1;
        }

        // Bytes 1 and 2 select the group and function, matching the layout makeCommand writes.
        switch ( packet[1] ) {
            case COMMAND_SYSTEM:
                switch ( packet[2] ) {
                    case FUNCTION_REBOOT:
                        break;
                }

                break;
            case COMMAND_GET:
                switch ( packet[2] ) {
                    case FUNCTION_INFORMATION:
                        // Bytes 5, 6 and 7 of the information reply are stored on the device
                        // before the state notification is sent.
                        fitDevice.firmwareVersion = packet[5];
                        fitDevice.batteryState = packet[6];
                        fitDevice.batteryLevel = packet[7];
                        fitDevice.sendDeviceStateNotify();

                        break;
                }

                break;
            case COMMAND_HEALTH:
                switch ( packet[2] ) {
                    case FUNCTION_HEALTH_REALTIME_STEP:
                        // Realtime step fields are read big-endian at fixed offsets: ints at 3, 7
                        // and 11, and a short walk time at 15.
                        int realtimeSteps = 3;
                        int realtimeDistance = 7;
                        int realtimeCalories = 11;
                        int realtimeWalkSeconds = 15;

                        int steps = ByteUtils.byteToBeInt(  packet, realtimeSteps );
                        int distance = ByteUtils.byteToBeInt(  packet, realtimeDistance );
                        int calories = ByteUtils.byteToBeInt(  packet, realtimeCalories );
                        int walkSeconds = ByteUtils.byteToBeShort(  packet, realtimeWalkSeconds );


                        // Timestamped with the local clock at parse time, not with a time taken
                        // from the packet.
                        fitDevice.sendRealtimeStepsNotify( new Date( ), 1, walkSeconds, steps, distance, calories);

                        break;

                    case FUNCTION_HEALTH_REALTIME_HR:
                        // Heart rate is a single unsigned byte at offset 4.
                        int realtimeHr = packet[ 4 ] & 0xff;

                        // minHR and maxHR live on the device object and only widen as readings
                        // arrive. After readings of 72, 65 and 90, the range covers at least 65 to
                        // 90.
                        if (realtimeHr < fitDevice.minHR) {
                            fitDevice.minHR = realtimeHr;
                        }

                        if (realtimeHr > fitDevice.maxHR) {
                            fitDevice.maxHR = realtimeHr;
                        }

                        fitDevice.sendHeartRateNotify( new Date( ), realtimeHr, 0, "" );
                        break;

                    case FUNCTION_HEALTH_HISTORY_STEP:
                        // History fields are read little-endian, unlike the realtime ones.
                        // Calories and walk time are read as shorts at offsets 13 and 19.
                        int historyIndex = 4;
                        int historySteps = 5;
                        int historyDistance = 9;
                        int historyKCal = 13;
                        int historyWalkTime = 19;

                        ByteUtils.byteToLeInt(  packet, historyIndex );
                        steps = ByteUtils.byteToLeInt( packet, historySteps );
                        distance = ByteUtils.byteToLeInt( packet, historyDistance);
                        calories = ByteUtils.byteToLeShort( packet, historyKCal );
                        walkSeconds = ByteUtils.byteToLeShort( packet, historyWalkTime );

                        // The whole packet is also passed on as a hex string alongside the decoded
                        // values.
                        fitDevice.sendHistoryStepsNotify( new Date(), 1, walkSeconds, steps, distance, calories, StringUtils.toHex( packet, packet.length ) );

                        break;

                    case FUNCTION_HEALTH_HISTORY_SLEEP:
                        int historySleepStartTime = 4;
                        int historySleepEndTime = 8;

                        int startTime = ByteUtils.byteToLeInt( packet, historySleepStartTime);
                        new Date(startTime);
                        ByteUtils.byteToLeInt( packet, historySleepEndTime);
                        new Date(startTime);
                        break;
                }

                break;
        }

        return ret;
    }

    public static ZonePlusProtocol sharedInstance() {
        // Created on the first call and reused afterwards. The constructor stays public, so
        // separate instances can still be made.
        if ( null == mInstance ) {
            mInstance = new ZonePlusProtocol();
        }

        return mInstance;
    }
}
