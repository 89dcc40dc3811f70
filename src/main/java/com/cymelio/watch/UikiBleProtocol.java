/*
 * Encodes outgoing command frames for the watch and decodes incoming notification frames, writing
 * results onto a UikiWatch and firing its notify methods. Outgoing frames from buildCommand start
 * 0xAA 0x55. Then come a length byte, the type, the subtype, any options and a one-byte additive
 * checksum; the length byte counts the type, subtype and options. parsePacket splits a
 * notification buffer into up to four frames that start 0x55 0xAA and verifies each checksum with
 * checkCrc. It hands each frame to parsePacketBuffer, which dispatches on the type byte to
 * parseBind, parseHealthData, parseSystem or parseUpgradeResult. Health history is pulled one
 * record at a time, because each parsed record triggers a request for the next.
 */
package com.cymelio.watch;

import android.util.Log;

import cn.daltetor.ble.BleDevice;
import cn.daltetor.ble.BleProtocol;
import cn.daltetor.ble.ota.OTAUpgradeFile;
import cn.daltetor.comm.StringUtils;
import cn.daltetor.smartfit.SmartFitManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Parsing methods store their results on the UikiWatch argument and its SmartFitManager, not on
 * this object.
 */
public class UikiBleProtocol extends BleProtocol {
	private static final long serialVersionUID = 8490231290800720651L;
	public static final String uikiDeviceName = "UIKIWatch";
	public static final int UIKI_BLE_PACKET_LEN = 0;
	/**
	 * Outgoing frames begin with UIKI_PACKET_HEADER then UIKI_PACKET_END, while parsePacket
	 * expects incoming frames in the opposite order, 0x55 then 0xAA.
	 */
	public static final byte UIKI_PACKET_HEADER = (byte) 0xaa;
	public static final byte UIKI_PACKET_END = 0x55;
	/**
	 * Codes read by parseHealthData, either as the subtype in data[4] or as the record kind in
	 * data[5]. Several names share a value (REALTIME_RUN and SLEEP are both 3), so the reading
	 * code decides which meaning applies.
	 */
	public static final byte UIKI_HEALTH_NOTYPE = 0;
	public static final byte UIKI_HEALTH_WALK = 1;
	public static final byte UIKI_HEALTH_RUN = 2;
	public static final byte UIKI_HEALTH_REALTIME_WALK = 1;
	public static final byte UIKI_HEALTH_REALTIME_RUN = 3;
	public static final byte UIKI_HEALTH_SLEEP = 3;
	public static final byte UIKI_HEALTH_HEARTBEAT = 4;
	public static final byte UIKI_HEALTH_SYNC_FINISH = 4;
	public static final byte UIKI_HEALTH_HISTORY_DATA = 5;
	public static final byte UIKI_HEALTH_SPORT_TARGET = 6;
	public static final byte UIKI_HEALTH_RUN_WALK = 6;
	public static final byte UIKI_HEALTH_DAILY_SIT_WORK = 7;
	public static final byte UIKI_HEALTH_REST = 8;
	public static final byte UIKI_HEALTH_STATIONARY = 9;
	public static final byte UIKI_HEALTH_SWIM = 5;
	public static final byte UIKI_WATCH_MOD_GSENSOR = 0x01;
	public static final byte UIKI_WATCH_MOD_MOTOR = 0x02;
	public static final byte UIKI_SLEEP_LIGHT = (byte)0x20;
	public static final byte UIKI_SLEEP_DEEP = (byte)0x40;
	public static final byte UIKI_SLEEP_MIDDLE = (byte)0x30;
	public static final byte UIKI_SLEEP_WAKEUP = (byte)0x10;
	public static final byte UIKI_WATCH_ALGORITHM_ALL_OPEN = 0x04;
	public static final int UIKI_WATCH_ALGORITHM_SLEEP_ONLY = 0x20;
	public static final int UIKI_WATCH_ALGORITHM_STEP_ONLY = 0x10;
	public static final int UIKI_WATCH_ALGORITHM_SMART_SLEEP = 0x08;
	public static final int UIKI_WATCH_ALGORITHM_LOWEST_POWER = 0x80;
	public static final int UIKI_WATCH_ALGORITHM_BUS_DETECTED_ONLY = 0x40;
	//protocol
	public static final byte COMMAND_CONNECT = 0x01;
	/**
	 * Type codes go in byte 3 of a frame and the nested subtype codes in byte 4. Subtype values
	 * repeat across types, so a subtype only has meaning together with its type.
	 */
	public static final byte COMMAND_CONNECT_BIND = 0x01;
	public static final byte COMMAND_CONNECT_QUERY_BIND = 0x02;
	public static final byte COMMAND_CONNECT_UNBIND = 0x03;
	public static final byte COMMAND_NOTIFY = 0x05;
	public static final byte COMMAND_NOTIFY_START_VIBRATE = 0x01;
	public static final byte COMMAND_NOTIFY_CLICK_DETECTED = 0x02;
	public static final byte COMMAND_NOTIFY_STOP_VIBRATE = 0x03;
	public static final byte COMMAND_NOTIFY_BATTERY = 0x04;
	public static final byte COMMAND_NOTIFY_SET_MODULE = 0x05;
	public static final byte COMMAND_NOTIFY_QUERY_MODULE = 0x06;
	public static final byte COMMAND_ALARM = 0x06;
	public static final byte COMMAND_ALARM_SET_ALARM = 0x01;
	public static final byte COMMAND_ALARM_CLEAR_ALL = 0x02;
	public static final byte COMMAND_ALARM_FINISH = 0x03;
	public static final byte COMMAND_ALARM_SET_EVENT = 0x04;
	public static final byte COMMAND_ALARM_CLEAR_ALL_EVENT = 0x05;
	public static final byte COMMAND_ALARM_SAVE_ALL_EVENT = 0x06;
	public static final byte COMMAND_TIME = 0x03;
	public static final byte COMMAND_TIME_ENTER_SETTING = 0x01;
	public static final byte COMMAND_TIME_EXIT_SETTING = 0x02;
	public static final byte COMMAND_TIME_SPORT_POINTER = 0x03;
	public static final byte COMMAND_TIME_SET_POSITION = 0x03;
	public static final byte COMMAND_TIME_SET_TIME = 0x04;
	public static final byte COMMAND_TIME_SET_DATE = 0x04;
	public static final byte COMMAND_TIME_CHANGE_POINTER_SPEED = 0x05;
	public static final byte COMMAND_TIME_EXT = 0x04;
	public static final byte COMMAND_TIME_SPORT_NTICKS = 0x01;
	public static final byte COMMAND_TIME_SPORT_TICKS = 0x02;
	public static final byte COMMAND_TIME_SEND_TICKS = 0x05;
	public static final byte COMMAND_TIME_SEND_NTICKS = 0x06;
	public static final byte COMMAND_TIME_GO_STEPS_BY_SPEED = 0x06;
	/**
	 * Subtypes of the health type 2. Of these, parseHealthData reads GET_STEPS, GET_RUN,
	 * GET_HEALTH_RECORD and GET_TARGET from data[4].
	 */
	public static final byte COMMAND_HEALTH_GET_HEALTH_RECORD = 0x05; //get health history data
	public static final byte COMMAND_HEALTH_GET_STEPS = 0x01; //get real time step datas
	public static final byte COMMAND_HEALTH_GET_RUN = 0x03; //get real time run step data
	public static final byte COMMAND_HEALTH_GET_HISTORY = 0x04;
	public static final byte COMMAND_HEALTH_SET_TARGET = 0x02; //set step target
	public static final byte COMMAND_HEALTH_RECORD = 0x02; //get a health record
	public static final byte COMMAND_HEALTH_GET_TARGET = 0x06; //get step target
	public static final byte COMMAND_SYSTEM = 0x07;
	public static final byte COMMAND_SYSTEM_WRITE_ADDRESS = 0x01;
	public static final byte COMMAND_SYSTEM_PRODUCT = 0x02;
	public static final byte COMMAND_SYSTEM_SET_MAN_PWM = 0x03;
	public static final byte COMMAND_SYSTEM_SET_SUB_PWM = 0x04;
	public static final byte COMMAND_SYSTEM_QUERY_PWM = 0x05;
	public static final byte COMMAND_UPGRADE = 0x08;
	public static final byte COMMAND_UPGRADE_QUERY_VERSION = 0x01;
	public static final byte COMMAND_UPGRADE_REQUEST = 0x02;
	public static final byte COMMAND_UPGRADE_QUERY_STATE = 0x03;
	public static final byte COMMAND_UPGRADE_SEND_DATA = 0x04;

	public static final int UIKI_SYSTEM_BT_MAC = 1;
	public static final int UIKI_SYSTEM_DEV_CONFIG = 2;
	public static final int UIKI_SYSTEM_SERIAL = 0x10;
	public static final int UIKI_SYSTEM_VID = 0x20;
	public static final int UIKI_SYSTEM_PID = 0x40;
	public static final int DEV_MODEL = 4;
	
	/**
	 * Holds the single instance created and returned by sharedInstance.
	 */
	protected static UikiBleProtocol mInstance = null;
	
	protected Date stepsHistoryBaseTime;
	protected int stepsHistoryCurrent;
	protected int stepHistoryCount;
	protected Date sleepHistoryBaseTime;
	protected int sleepHistoryCurrent;
	protected int sleepHistoryCount;
	
	public UikiBleProtocol()
	{
		super();
		// Stores the frame start byte in the header field inherited from BleProtocol.
		header = UIKI_PACKET_HEADER;
	}
	

	/**
	 * Recomputes the checksum over the first len bytes and compares it with the byte at len-1. len
	 * must be at least 1 and no larger than data.length. A mismatch is only logged before false is
	 * returned.
	 */
	public static boolean checkCrc(byte[] data,int len)
	{
		boolean isValid = false;
		byte crc = makeCrc(data, len);
		isValid = crc == data[len-1];
		if (!isValid)
			Log.d("BLE", "error crc " + data[len-1] + ",crc is " + crc);
		return isValid;
    }


    public static byte makeCrc(byte[] data,int len)
	{
		byte crc = 0;
		// Sums the bytes from index 3 (the type) through len-2, skipping the two start bytes, the
		// length byte and the checksum slot itself. Byte addition wraps modulo 256, so 0xF0 plus
		// 0x20 gives 0x10.
		for (int i = 3; i < len - 1; i++) {
			crc += data[i];
		}
		return crc;
    }

    /**
     * Computes the checksum over the whole array and writes it into the last slot, so the caller
     * must leave that slot free for it.
     */
    public static byte makeCrc(byte[] data)
	{
		byte val = makeCrc(data,data.length);
		data[data.length-1] = val;
		return val;
    }

    
	/**
	 * The fixed-size overloads set the length byte at index 2 to 2 plus the number of option
	 * bytes. For example, type 0x07 with subtype 0x02 yields AA 55 02 07 02 09, where the checksum
	 * is 0x07 + 0x02.
	 */
	public static byte[] buildCommand(BleDevice device,byte type,byte subtype)
	{
		byte[] data = {UIKI_PACKET_HEADER,UIKI_PACKET_END,2,type,subtype,0};
		makeCrc(data);
		return data;
	}

	public static byte[] buildCommand(BleDevice device,byte type,byte subtype, byte opt)
	{
		byte[] data = {UIKI_PACKET_HEADER,UIKI_PACKET_END,3,type,subtype,opt,0};
		makeCrc(data);
		return data;
	}

	public static byte[] buildCommand(BleDevice device,byte type,byte subtype,byte opt1,byte opt2)
	{
		byte[] data = {UIKI_PACKET_HEADER,UIKI_PACKET_END,4,type,subtype,opt1,opt2,0};
		makeCrc(data);
		return data;
	}

	public static byte[] buildCommand(BleDevice device,byte type,byte subtype,byte opt1,byte opt2,byte opt3)
	{
		byte[] data = {UIKI_PACKET_HEADER,UIKI_PACKET_END,5,type,subtype,opt1,opt2,opt3,0};
		makeCrc(data);
		return data;
	}
	public static byte[] buildCommand(BleDevice device,byte type,byte subtype,byte opt1,byte opt2,byte opt3,byte opt4)
	{
		byte[] data = {UIKI_PACKET_HEADER,UIKI_PACKET_END,6,type,subtype,opt1,opt2,opt3,opt4,0};
		makeCrc(data);
		return data;
	}
	public static byte[] buildCommand(BleDevice device,byte type,byte subtype,byte opt1,byte opt2,byte opt3,byte opt4, byte opt5)
	{
		byte[] data = {UIKI_PACKET_HEADER,UIKI_PACKET_END,7,type,subtype,opt1,opt2,opt3,opt4,opt5,0};
		makeCrc(data);
		return data;
	}
	/**
	 * Writes value big-endian into eight bytes at offset, most significant byte first. The read
	 * helpers below are little-endian instead. offset+7 must lie inside data.
	 */
	static void setLongValue(long value,byte[] data,int offset)
	{
		data[offset] = (byte) ((value & 0xff00000000000000L) >> 56 & 0xffL);
		data[offset+1] = (byte) ((value & 0x00ff000000000000L) >> 48 & 0xffL);
		data[offset+2] = (byte) ((value & 0x0000ff0000000000L) >> 40 & 0xffL);
		data[offset+3] = (byte) ((value & 0x000000ff00000000L) >> 32 & 0xffL);
		data[offset+4] = (byte) ((value & 0x00000000ff000000L) >> 24 &  0xffL);
		data[offset+5] = (byte) ((value & 0x0000000000ff0000L) >> 16 & 0xffL);
		data[offset+6] = (byte) ((value & 0x000000000000ff00L) >> 8 & 0xffL);
		data[offset+7] = (byte) ((value & 0x00000000000000ffL) >> 0 & 0xffL);

    }
	/**
	 * General form for any option array. The array is opts.length+6 long: five leading bytes, the
	 * options and the checksum. The length byte is opts.length+2, cast to a byte, so only its low
	 * eight bits are kept.
	 */
	public static byte[] buildCommand(BleDevice device,byte type,byte subtype,byte[] opts)
	{
		byte[] data = new byte[opts.length+6];
		data[0] = UIKI_PACKET_HEADER;
		data[1] = UIKI_PACKET_END;
		data[2] = (byte)(opts.length+2);
		data[3] = type;
		data[4] = subtype;
		for (int i = 0; i < opts.length; i++) {
			data[i+5] = opts[i];
		}
		makeCrc(data);
		return data;
	}
	/**
	 * Reads an unsigned 16-bit little-endian value; for example, bytes 0x10 0x27 give 0x2710, that
	 * is 10000.
	 */
	int buildShortValue(byte[] data,int offset)
	{
		int a = data[offset] & 0x000000ff;
		int b = (data[offset+1] << 8) & 0x0000ff00;
		int val = a | b;
		return val;
	}
	/**
	 * Reads a 32-bit little-endian value. The masks stop sign extension of each byte, but a set
	 * top bit in the fourth byte still makes the result negative.
	 */
	int buildIntegerValue(byte[] data, int offset)
	{
	    int a = data[offset] & 0x000000ff;
	    int b = (data[offset+1] << 8) & 0x0000ff00;
	    int c = (data[offset+2] << 16) & 0x00ff0000;
	    int d = (data[offset+3] << 24) & 0xff000000;
	    int val = a | b | c | d;
	    return val;
	}

	/**
	 * Handles type-7 frames by the subtype in data[4]. Write-address and set-PWM acknowledgements
	 * are accepted without action, and the return value is always 0.
	 */
	public int parseSystem(UikiWatch fitDevice, byte[] data)
	{
    	switch (data[4]) {
		    case COMMAND_SYSTEM_WRITE_ADDRESS:
		    	break;
		    case COMMAND_SYSTEM_PRODUCT:
		    	{
		    		int offset = 5;
		    		// Formats the eight bytes from data[5] as sixteen uppercase hex digits.
		    		// Formatter's %X treats a negative byte as unsigned, so 0xFF prints as FF.
		    		fitDevice.serialNumber = String.format("%02X%02X%02X%02X%02X%02X%02X%02X",
                            data[offset],data[offset+1],data[offset+2],data[offset+3],data[offset+4],data[offset+5],data[offset+6],data[offset+7]);
		    		
    				fitDevice.sendDeviceAddressNotify(); //send device address notify
		    	}
		    	break;
		    case COMMAND_SYSTEM_SET_MAN_PWM:
		    case COMMAND_SYSTEM_SET_SUB_PWM:
		    	break;
		    case COMMAND_SYSTEM_QUERY_PWM:
		    	{
		    		int offset = 5;
		    		// Reads four unsigned 16-bit little-endian values from data[5..12], low byte
		    		// first; for example, bytes E8 03 give 1000.
		    		fitDevice.mainPeriod = (data[offset+1] & 0xff) << 8 | (data[offset] & 0xff);
		    		fitDevice.mainOntime = (data[offset+3] & 0xff) << 8 | (data[offset+2] & 0xff);
		    		fitDevice.subPeriod = (data[offset+5] & 0xff) << 8 | (data[offset+4] & 0xff);
		    		fitDevice.subOntime = (data[offset+7] & 0xff) << 8 | (data[offset+6] & 0xff);
		    		Log.d("BLE", String.format("main Period %d,onTIme %d, Sub period %d onTime %d",
		    				fitDevice.mainPeriod,fitDevice.mainOntime,fitDevice.subPeriod,fitDevice.subOntime));
		    		fitDevice.sendDevicePwmNotify(); //send device pwm notify
		    	}
		    	break;
            default:
                break;
    	}
    	return 0;
    }

	
	/**
	 * Handles type-8 replies, where the subtype in data[4] picks the upgrade step. For request,
	 * state and send-data replies the status sits in data[6], and data[5] is not read. Exit codes
	 * go to the watch's OTAUpgradeFile tagged with step number 2, 3 or 4.
	 */
	public int parseUpgradeResult(UikiWatch fitDevice,byte[] data)
	{
    		OTAUpgradeFile upgradeFile = fitDevice.upgradeFile;
    		int exitCode;
    		Log.d("BLE","upgrade return  cmd " + data[4]);
    		switch (data[4]) {
                case COMMAND_UPGRADE_QUERY_VERSION:
                    {
                    	// The version reply carries four bytes at data[5..8]: the firmware
                    	// version, then three version codes.
                    	fitDevice.firmwareVersion = data[5];
                    	fitDevice.versionCode1 = data[6];
                		fitDevice.versionCode2 = data[7];
                		fitDevice.versionCode3 = data[8];
                    	fitDevice.sendDeviceVersionNotify(); //send device version notify
                    }
                    break;
                case COMMAND_UPGRADE_REQUEST:
                {
                	Log.d("BLE", "request result %d " + data[6]);
                	switch (data[6]) {
                    case 1: //request ok
                    {
                    	exitCode = 1;
                    	Log.d("BLE", "request upgrade reulst OK, " + data[6] + " ,exitCode " + exitCode);
                    	upgradeFile.setExitCode(exitCode, 2);
                    }
                        break;
                    case 2: //request failure
                    {
                    	exitCode = -1;
                    	Log.d("BLE", "request upgrade reulst failure, " + data[6] + " ,exitCode " + exitCode);
                    	upgradeFile.setExitCode(exitCode, 2);
                    }
                        break;
                    // Statuses 3 to 5 report the final upgrade outcome rather than an exit code
                    // for the request step.
                    case 3:
                    	upgradeFile.setUpgradeResult(OTAUpgradeFile.OTA_UPGRADE_FAILURE);
	                    	break;
                    case 4:
                    	upgradeFile.setUpgradeResult(OTAUpgradeFile.OTA_UPGRADE_SUCCESS);
	                    	break;
                    case 5:
                    	upgradeFile.setUpgradeResult(OTAUpgradeFile.OTA_UPGRADE_SUCCESS_AND_REBOOT);
	                    break;
                    default:
                        break;
                	}
                }
                break;
                case COMMAND_UPGRADE_QUERY_STATE:
                {
                	switch (data[6]) {
                    case 1: //query ok
                    	{
                    		exitCode = 1;
                    		Log.d("BLE", "query state reulst OK, " + data[6] + " ,exitCode " + exitCode);
                    		upgradeFile.setExitCode(exitCode, 3);
                    	}
                        break;
                    case 2: //query failure
                    	{
                    		exitCode = -1;
                    		Log.d("BLE", "query state reulst failure, " + data[6] + " ,exitCode " + exitCode);
                    		upgradeFile.setExitCode(exitCode, 3);
                    	}
                        break;
                    default:
                        break;
                	}
                }
                break;
                case COMMAND_UPGRADE_SEND_DATA:
                {
                	// Every send-data status is forwarded: 1 maps to 1, 2 to -1, 3 to 0 and any
                	// other value to -2.
                	switch (data[6]) {
                    case 1: //send ok
                    	exitCode = 1;
                    	break;
                    case 2: //send failure
                    	exitCode = -1;
                    	break;
                    case 3: //index error
                    	exitCode = 0;
                    	break;
                    default:
                    	exitCode = -2;
                        break;
                	}
                    Log.d("BLE", "send data reulst failure, " + data[6] + " ,exitCode " + exitCode);
                    upgradeFile.setExitCode(exitCode, 4);
                }
                break;
                default:
                    break;
            }
    		return 0;
    }


	/**
	 * Handles type-1 replies, where data[4] is the bind subtype. data[5] equal to 1 marks success,
	 * and any other value produces no notification.
	 */
	public int parseBind(BleDevice fitDevice,byte[] data)
	{
    	Log.d("BLE","Bind result cmd "+data[3]+",result="+data[4]);
    	switch (data[4]) {
        case COMMAND_CONNECT_BIND:
        	if (data[5] == 1)
        	{
            	fitDevice.sendBindDeviceNotify(); //send bind device notify
        	}
        	break;
        case COMMAND_CONNECT_QUERY_BIND:
        	// The query result is only logged; neither outcome changes bind state here.
        	if (data[5] == 1) {
        		Log.d("BLE", "query bind result=true");
        	}
        	else {
        		Log.d("BLE", "query bind result=false ,auto unbind,no action " + fitDevice.bleManager.isBind());
        	}
        	break;
        case COMMAND_CONNECT_UNBIND:
        	if (data[5]==1)
        	{
        		Log.d("BLE", "unbind myself");
            	fitDevice.sendUnbindDeviceNotify(BleDevice.UNBIND_MYSELF); //send unbind notify
        	}
        	break;
        default:
            break;
    	}
    	return 0;
    }

	/**
	 * Handles type-2 frames keyed by the subtype in data[4]: sync finish, step target, realtime
	 * walk or run steps, or one stored history record. len is used only to hex-dump the frame into
	 * the history notifications.
	 */
	public int parseHealthData(UikiWatch fitDevice,byte[] data,int len)
	{
    	byte subtype = data[4];
    	Log.d("BLE", "healthData " + subtype);
    	// Subtype 4 ends a history sync: isSyncing is cleared and then the completion notification
    	// is sent with argument 0.
    	if (subtype == UIKI_HEALTH_SYNC_FINISH)
    	{
    		Log.d("BLE", "healthData sync finish");
    		fitDevice.isSyncing = false;
        	//send sync compelte notify
        	fitDevice.sendSyncCompleteNotify(0);
    	}
    	else if (subtype == COMMAND_HEALTH_GET_TARGET)
    	{
    		Log.d("BLE", "healthData target");
    		int offset = 5;
    		// The target is a 32-bit little-endian value at data[5..8]. It is stored on the watch
    		// before the notification is sent.
    		int val = buildIntegerValue(data, offset);
    		fitDevice.sportTarget = val;
    		fitDevice.sendSportTargetNotify(val);
    	}
    	else if (subtype == COMMAND_HEALTH_GET_STEPS || subtype == COMMAND_HEALTH_GET_RUN)
    	{
    		int offset = 5;
    		// Only the low 24 bits are kept, so the count comes from data[5..7] and data[8] is
    		// ignored.
    		int realStep = buildIntegerValue(data, offset) & 0x00FFFFFF;
			SmartFitManager manager = (SmartFitManager)fitDevice.bleManager;
			Log.d("BLE", "realStep " +realStep + ",baseSteps=" + manager.baseSteps);
    		// The watch's count is relative to manager.baseSteps. A reading is accepted only if
    		// base plus reading exceeds the last known total, so equal or lower totals are dropped
    		// and only logged. For example, base 5000, reading 1200 and realSteps 6000 give 6200 >
    		// 6000, so the reading is accepted.
    		if ((manager.baseSteps + realStep) > fitDevice.realSteps)
    		{
				// The raw count is saved before baseSteps is added, so saveRealStep receives the
				// watch's own figure (1200 in the example above) rather than the total.
				manager.saveRealStep(realStep);
    			realStep += manager.baseSteps;
        		int distance = fitDevice.distance(realStep);
        		int calories = fitDevice.calories(realStep,distance);
        		Log.d("BLE", "count step data =" + realStep + ",distance="+distance+",calories"+calories);
        		fitDevice.sendRealtimeStepsNotify(new Date(), subtype, 1800, realStep,distance, calories); //send realtime step notify
    		}
    		else
    		{
    			Log.d("BLE","步数比记录数低,本次记录将忽略,steps="+realStep
    					+",baseSteps="+manager.baseSteps+",realSteps="+fitDevice.realSteps);
    		}
    	}
    	else if (subtype == COMMAND_HEALTH_GET_HEALTH_RECORD)
    	{
    		Log.d("BLE", "healthData history data type="+data[5]);
    		// data[5] is the record kind. data[6..9] hold month, day, hour and minute, with no
    		// year or second.
    		switch (data[5]) {
            case UIKI_HEALTH_WALK:
            case UIKI_HEALTH_RUN:
            	{
            		int offset = 6;
            		Calendar cal = Calendar.getInstance();
            		// The year comes from the phone's current date because the record carries
            		// none. The month is 1-based in the record and is shifted down by one for
            		// Calendar.
            		int year = cal.get(Calendar.YEAR);
            		int month = data[offset];
            		offset++;
            		int day = data[offset];
            		offset++;
            		int hour = data[offset];
            		offset++;
            		int minute = data[offset];
            		int second = 0;
            		Log.d("BLE", "health history step date Year "+ year + ",month="+month+",day="+day+",hour="+hour+",minute="+minute+",second="+second);
            		cal.set(year, month-1, day, hour, minute,second);
            		// The start is moved back half an hour; for example, month 3, day 5, hour 8,
            		// minute 0 gives 07:30 on 5 March.
            		cal.add(Calendar.MINUTE, -30);//adjust the first data's start date
            		Date startDate = cal.getTime();
            		offset++;
            		// data[10] is the record's type value, logged as during and passed on
            		// unchanged. Steps are the low 24 bits of the little-endian value at
            		// data[11..14].
            		int type = data[offset];
            		offset++;
            		int steps = buildIntegerValue(data, offset) & 0xffffff;
            		
            		int distance = fitDevice.distance(steps);
            		int calories = fitDevice.calories(steps,distance);
            		Log.d("BLE", "startDate "+startDate+ ",during=" + type +", steps ="+steps+",distance="+distance+",calories"+calories+","+StringUtils.toHex(data, len));
                	fitDevice.sendHistoryStepsNotify(startDate, subtype, type, steps, distance, calories, StringUtils.toHex(data, len)); //send history step notify
            	}
                break;
            case UIKI_HEALTH_SLEEP:
                {
                	// A sleep record holds a start time at data[6..9], a state at data[10] and an
                	// end time at data[11..14]. Each time is month, day, hour and minute.
                	int offset = 6;
            		Calendar cal = Calendar.getInstance();
            		int year = cal.get(Calendar.YEAR);
            		int month = data[offset];
            		offset++;
            		int day = data[offset];
            		offset++;
            		int hour = data[offset];
            		offset++;
            		int minute = data[offset];
            		int second = 0;
            		Log.d("BLE", "health history sleep start date Year "+ year + ",month="+month+",day="+day+",hour="+hour+",minute="+minute+",second="+second);
            		cal.set(year, month-1, day, hour, minute,second);
            		//adjust the start date
            		cal.add(Calendar.MINUTE, -1*60);
            		cal.add(Calendar.MINUTE, -30);
            		Date historyDate = cal.getTime();
            		offset++;
            		int state = data[offset];
            		offset++;
            		month = data[offset];
            		offset++;
            		day = data[offset];
            		offset++;
            		hour = data[offset];
            		offset++;
            		minute = data[offset];
            		
            		Log.d("BLE", "health history sleep start date Year "+ year + ",month="+month+",day="+day+",hour="+hour+",minute="+minute+",second="+second);
            		// The same Calendar is reused for the end time. Its millisecond field still
            		// holds the value from getInstance, which is common to both dates and cancels
            		// out in the difference.
            		cal.set(year, month-1, day, hour, minute,second);
            		//adjust the end date
            		cal.add(Calendar.MINUTE, -1*60);
            		cal.add(Calendar.MINUTE, -30);
            		Date endDate = cal.getTime();
            		// Gives the duration in seconds; for example, a start of 23:00 and an end of
            		// 06:30 the next day give 27000. An end before the start gives a negative
            		// value.
            		long during = (endDate.getTime() - historyDate.getTime()) / 1000;
            		Log.d("BLE", "history sleep startDate " + historyDate +",endDate " +endDate+ ",during " + during + ",state " + state);
                	fitDevice.sendSleepNotify(historyDate, (int)during, state, StringUtils.toHex(data, len)); //send history sleep notify
                }
                break;
            case UIKI_HEALTH_RUN_WALK:
                {
                	// Run-and-walk records share the date layout but hold two 16-bit little-endian
                	// counts: walking steps at data[11..12] and running steps at data[13..14].
                	int offset = 6;
            		Calendar cal = Calendar.getInstance();
            		int year = cal.get(Calendar.YEAR);
            		int month = data[offset];
            		offset++;
            		int day = data[offset];
            		offset++;
            		int hour = data[offset];
            		offset++;
            		int minute = data[offset];
            		int second = 0;
            		Log.d("BLE", "health history Run Walk date Year "+ year + ",month="+month+",day="+day+",hour="+hour+",minute="+minute+",second="+second);
            		cal.set(year, month-1, day, hour, minute,second);
            		cal.add(Calendar.MINUTE, -30);//adjust the first data's start date
            		Date startDate = cal.getTime();
            		offset++;
            		int type = data[offset];
            		offset++;
            		int steps = buildShortValue(data, offset) & 0xffffff;
            		int distance = fitDevice.distance(steps);
            		int calories = fitDevice.calories(steps,distance);
            		Log.d("BLE", "RUN_WALK startDate "+startDate+ ",during=" + type +", steps ="+steps+",distance="+distance+",calories"+calories);
            		int run_steps = buildShortValue(data, offset + 2) & 0xffffff;
            		int run_distance = fitDevice.distance(run_steps);
            		int run_calories = fitDevice.calories(run_steps,run_distance);
            		Log.d("BLE", "RUN_WALK  run_steps ="+run_steps+",run_distance="+run_distance+",run_calories"+run_calories);
            		fitDevice.sendHistoryWalkRunNotify(startDate, type, steps, distance, calories,run_steps, run_distance, run_calories, StringUtils.toHex(data, len));
            	}
            	break;
            default:
                break;
        	}
    		//request next health record
        	fitDevice.getAHealthRecord();
    	}
    	return 0;
    }

	
    /**
     * Splits one notification buffer into at most four frames. Each frame is copied into a 30-byte
     * scratch array laid out as 55 AA, length, type, subtype, options, checksum. Only an empty
     * buffer returns -1. A bad start pair, a short tail or an oversize length stops the loop,
     * while a checksum failure skips just that frame.
     */
    @Override
	public int parsePacket(BleDevice device,byte[] buffer)
	{		
    	int buf_len = buffer.length;
		Log.d("BLE","uiki parsePacket len " +buf_len);
		if (buf_len!=0) {
			
			UikiWatch fitDevice = (UikiWatch)device;
			byte[] data = new byte[30];
			int offset = 0;
			int packet_len = 0;
			int length =  buffer.length;
			int buf_sub_len = 0;
			for (int i = 0; i < 4; i++) {
				// Each frame needs more than six bytes after offset; a shorter remainder ends
				// parsing.
				if (offset < (length-6)) {
					if (buffer[offset] == UIKI_PACKET_END && buffer[offset+1] == UIKI_PACKET_HEADER) {
						//parse data header
						buf_sub_len = buffer[offset+2];
						data[0] = buffer[offset];
						data[1] = buffer[offset+1];
						data[2] = buffer[offset+2];
						// offset now points at the length byte. That byte is copied again together
						// with the body, so data from index 2 onward mirrors the frame.
						offset += 2;
						// These checks keep the copy inside both arrays. buf_sub_len+4 must fit in
						// the 30-byte scratch array, so buf_sub_len can be at most 26. The length
						// byte, body and checksum must also fit in what remains of buffer.
						if (offset<(length-3) && buf_sub_len >= 0
								&& buf_sub_len + 4 <= data.length
								&& offset + buf_sub_len + 2 <= length) {
							//parse data body
							for (int j = 0; j < buf_sub_len+2; j++) {
								data[j+2] = buffer[offset + j];
							}
							offset += (buf_sub_len + 2);
							// Total frame length is two start bytes, the length byte, buf_sub_len
							// bytes and the checksum. For example, a length of 3 gives 7 bytes,
							// with the checksum at data[6].
							packet_len = buf_sub_len + 2 + 2;
							Log.d("BLE","parse packet" + i +",len " +packet_len);
							// A frame that fails its checksum is dropped without ending the loop,
							// since offset already points past it.
							if (checkCrc(data,packet_len)) {
								parsePacketBuffer(fitDevice,data,packet_len);
							}
							
						}
						else
						{
							Log.d("BLE","packet data too short (" + offset + ") ,length" + length);
							break;
						}
						
					}
					else
					{
						Log.d("BLE","error packet header ");
						break;
					}
					
				}
				else
				{
					Log.d("BLE","packet[" + i +"] tail too short (" + offset + ") ,length" + length);
					break;
				}
			}
		}
		else
		{
			return -1;
		}
    	
    	return 0;
	}
    
    /**
     * Dispatches one verified frame on its type byte, data[3]. Notify frames are handled inline
     * and the other types are delegated. Types with no case, such as 3, 4 or 6, are ignored and
     * return 0.
     */
    public int parsePacketBuffer(final UikiWatch device,byte[] data,int length)
    {
    	// Null or empty frames are rejected with -1. Callers must pass a frame long enough for the
    	// fields each case reads.
    	if (data==null || length == 0) {
			return -1;
		}
    	switch (data[3]) {
        case COMMAND_NOTIFY:
        	{
		    	switch (data[4]) {
		        case COMMAND_NOTIFY_START_VIBRATE:
		        	break;
		        case COMMAND_NOTIFY_STOP_VIBRATE:
		        	break;
		        // A click notification forwards the byte at data[5] to the watch.
		        case COMMAND_NOTIFY_CLICK_DETECTED : {
	            	//send click notification
		        	device.sendClickNotify(data[5]);
	            	
			    	}
			    	break;
		        // A battery notification carries the level in data[5] and the status in data[6].
		        // Both are stored on the watch before it is notified.
		        case COMMAND_NOTIFY_BATTERY:
		        	{
		        		//send battery notification
		        		device.batteryLevel = data[5];
		        		device.batteryStatus = data[6];
		            	device.sendDeviceBatteryNotify();
		        	}
		        	break;
		        case COMMAND_NOTIFY_SET_MODULE:
		        	break;
		        case COMMAND_NOTIFY_QUERY_MODULE:
		        	{
		        		device.sendModuleStatusNotify(data[5]);
		        	}
                    break;
                default:
                    break;
                }
        	}
            break;
        case COMMAND_CONNECT :
        		return parseBind(device, data);
		// Health data uses the literal type 2, which has no named constant here.
		case 2 : //health data
    		return parseHealthData(device,data,length);
		case COMMAND_SYSTEM :
    		return parseSystem(device,data);
		case COMMAND_UPGRADE :
    		return parseUpgradeResult(device,data);
        default:
            break;
    	}
    	
    	return 0;
    }
    
    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static UikiBleProtocol sharedInstance() {
        if (mInstance == null) {
            mInstance = new UikiBleProtocol();
        }
        return mInstance;
    }
    
    
}
