/*
 * Sends commands to a watch over BLE and rebroadcasts what the watch reports. Each command method
 * packs its arguments into bytes, asks UikiBleProtocol.buildCommand for a frame keyed by a group
 * byte and a command byte, and hands the frame to the inherited sendData, returning that call's
 * result. Most multi-byte numbers go low byte first, split either through the shared protocol
 * object set in the constructor or through masks and shifts. The send*Notify methods go the other
 * way: they broadcast fields held on this object or its parent as ACTION_BLE_DEVICE_NOTIFY
 * intents, and their "notify" extra names the kind of report. initBleConnect fixes the order of
 * the first queries after a connection.
 */
package com.cymelio.watch;

import android.content.Intent;
import android.util.Log;

import cn.daltetor.smartfit.SmartFit;

import java.util.Calendar;

public class UikiWatch  extends SmartFit {
  
 
	
	/**
	 * Values for the type argument of rotatePointer and rotatePointerOld; any other value makes
	 * both return false without sending.
	 */
	public static final int UIKI_POINTER_HOUR=1;
	public static final int UIKI_POINTER_MINUTE=2;
	public static final int UIKI_POINTER_SPORT=3;
	
	public static final int UIKI_ALARM_ONCE=0;
	public static final int UIKI_ALARM_EVERYDAY=1;
	public static final int UIKI_ALARM_WEEKLY_WORKDAY=2;
	public static final int UIKI_ALARM_MONTHLY=4;
	public static final int UIKI_ALARM_CERTAIN_DATE=8;
	
	/**
	 * Each of these flags uses its own bit, so several can be ORed into one byte; SUNDAY needs a
	 * cast because 0x80 is 128, which is above the byte maximum of 127.
	 */
	public static final byte SMART_FIT_ALARM_ENABLE = 0x01;      /*闹钟使能*/
	public static final byte SMART_FIT_ALARM_MONDAY = 0x02;      /*星期一*/  
	public static final byte SMART_FIT_ALARM_TUESDAY = 0x04;     /*星期2*/    
	public static final byte SMART_FIT_ALARM_WEDNESDAY = 0x08;   /*星期3*/ 
	public static final byte SMART_FIT_ALARM_THURSDAY = 0x10;    /*星期4*/   
	public static final byte SMART_FIT_ALARM_FRIDAY = 0x20;      /*星期五*/
	public static final byte SMART_FIT_ALARM_SATURDAY= 0x40;     /*星期六*/
	public static final byte SMART_FIT_ALARM_SUNDAY=(byte) 0x80;  /*星期日*/
	
	public int pointerNum=3;
	/**
	 * Set to true by startSync and back to false by initBleConnect; no other code in this class
	 * changes it.
	 */
	public boolean isSyncing = false;
	public int moduleStatus;
	/**
	 * Nothing in this class assigns it; sendDeviceAddressNotify broadcasts whatever value it
	 * holds.
	 */
	public int configure;
	/**
	 * These stay 0 until something assigns them. sendDeviceVersionNotify broadcasts them as they
	 * are.
	 */
	public int versionCode1 = 0;
	public int versionCode2 = 0;
	public int versionCode3 = 0;
	
	/**
	 * The getShortHi and getShortLo calls in the methods below go through bleProtocol, so it must
	 * be set here before any of them run.
	 */
	public UikiWatch() {
		bleProtocol = UikiBleProtocol.sharedInstance();
	}
	
	/**
	 * param is only logged. Two commands go out, (2,4) and then (2,5) through getAHealthRecord,
	 * but only the first send's result is returned.
	 */
	public boolean startSync(int param) {
		isSyncing = true;
		Log.d("BLE", "cymelio startSync "+param);
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)2, (byte)4);
		boolean ret = sendData(cmd);
		getAHealthRecord();
		return ret;
	}
	
	
	//发送当前时间到设备
	public boolean sendCurrentTime() {
		// Hour (0–23), minute and second each fit in one byte, so the casts below lose nothing.
		Calendar cal = Calendar.getInstance();
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int m = cal.get(Calendar.MINUTE);
		int s = cal.get(Calendar.SECOND);

		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)3, (byte)4, (byte)h,(byte)m,(byte)s);
		return sendData(cmd);
	}
	
	//发送日期到设备
	public boolean sendCurrentDate() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		
		byte yearHigh = bleProtocol.getShortHi((short) year);
		byte yearLow = bleProtocol.getShortLo((short) year);
		
		// Calendar.MONTH counts from 0, so adding 1 gives 1–12; the year goes out low byte first.
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)4, (byte)4, yearLow,yearHigh,(byte)month,(byte)day);
		return sendData(cmd);		
	}
	
	//同步时间到设备
	public  boolean syncCurrentTime() {		
		// The date result is discarded, so the return value reflects only the time send.
		sendCurrentDate();
		return sendCurrentTime();
	}
	
	//进入或退出校时模式
	public boolean setTimeMode(boolean enter) {
		Log.d("BLE", "setTimeMode "+enter);
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)3, enter?(byte)1:(byte)2);
		return sendData(cmd);
	}
	
	//获取运动数据
	public boolean getAHealthRecord() {
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)2, (byte)5);
		return sendData(cmd);
	}
	
	//下载预设目标
	public boolean syncSportTarget(int target) {
	   
		// Target bytes go out low first: 10000 is 0x2710, giving 0x10, 0x27, 0x00, 0x00. The byte
		// cast keeps only the low 8 bits, so the sign-extending shift on the top byte does no
		// harm.
		byte targetLo0 = (byte)(target&0x000000FF);
	    byte targetLo1 = (byte)((target&0x0000FF00)>>8);
		 byte targetLo2 = (byte)((target&0x00FF0000)>>16);
	    byte targetLo3 = (byte)((target&0xFF000000)>>24);
	     
	    byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)2, (byte)2, targetLo0,targetLo1,targetLo2,targetLo3);
	    return sendData(cmd);
	}
	
	//查询预设目标
	public boolean querySportTarget() {
		Log.d("BLE", "querySportTarget");
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)2, (byte)6);
	  return sendData(cmd);
	}
	
	//控制指针转动
	public boolean rotatePointer(boolean clockwise,int type, int step) {
		// direct is used only by the minute pointer: 0 for clockwise, 1 otherwise. That pointer
		// ignores step.
		byte direct = clockwise?(byte)0:(byte)1;
		switch(type) {
		case UIKI_POINTER_HOUR:
			// The hour and sport cases send a signed step, negated when clockwise, as a short, low
			// byte first. The short cast keeps only 16 bits, so a step of 70000 wraps to 4464.
			short hhstep = (short)step;
	    	 if(clockwise){
	    		 hhstep = (short)(step*-1);
	    	 }
	    	 byte hhHi = bleProtocol.getShortHi(hhstep);
	    	 byte hhLo = bleProtocol.getShortLo(hhstep);     
	    	 
	    	 byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)3, (byte)6, hhLo,hhHi);
	 		return sendData(cmd);
		case UIKI_POINTER_MINUTE:
			byte[]minuteCmd = UikiBleProtocol.buildCommand(this, (byte)3, (byte)5, direct);
	 		return sendData(minuteCmd);
		case UIKI_POINTER_SPORT:
			short mmstep = (short)step;
	    	 if(clockwise){
	    		 mmstep = (short)(step*-1);
	    	 }
	    	 byte mmHi = bleProtocol.getShortHi(mmstep);
	    	 byte mmLo = bleProtocol.getShortLo(mmstep); 
	    	 byte[]_cmd = UikiBleProtocol.buildCommand(this, (byte)4, (byte)1, mmLo,mmHi);
	 		return sendData(_cmd);
		}
		return false;
	}
	
	//控制指针转动old
		public boolean rotatePointerOld(boolean clockwise,int type, int step) {
			// This variant ignores step. For the hour and sport pointers it sends fixed byte pairs
			// chosen by direction, with the high byte placed before the low byte.
			byte direct = clockwise?(byte)0:(byte)1;
			switch(type) {
			case UIKI_POINTER_HOUR:
				byte hhHi=0;
				byte hhLo=0;
				if (clockwise) {
					hhHi = -1; 
					hhLo = 0x4C;
				} else {
					hhHi = 0;
					hhLo = -76;
				}

		    	 byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)3, (byte)6, hhHi,hhLo);
		 		return sendData(cmd);
			case UIKI_POINTER_MINUTE:
				byte[]minuteCmd = UikiBleProtocol.buildCommand(this, (byte)3, (byte)5, direct);
		 		return sendData(minuteCmd);
			case UIKI_POINTER_SPORT:
				byte mmHi=0;
				byte mmLo=0;
				if(clockwise) {
					mmHi = -1; 
					mmLo = -17;
				}else {
					mmHi = 0;
					mmLo = 16;
				}
				
		    	 byte[]_cmd = UikiBleProtocol.buildCommand(this, (byte)4, (byte)1, mmHi,mmLo);
		 		return sendData(_cmd);
			}
			return false;
		}
	
	//上报指针当前位置
	public boolean reportPointerPosition(int hour,int minute) {
		// hour and minute are cast straight to bytes, so values above 127 arrive as negative bytes
		// and the device gets only the low 8 bits.
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)3, (byte)3, (byte)hour,(byte)minute);
		return sendData(cmd);
	}
	
	//上报运动指针当前位置
	public boolean reportSportPosition(short pos) {
		// Sent low byte first, the same order rotatePointer uses for the sport pointer's step.
		byte posHi = bleProtocol.getShortHi(pos);
		byte posLo = bleProtocol.getShortLo(pos); 	
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)4, (byte)3, posLo,posHi);
		return sendData(cmd);
	}
	
	//开始震动
	public boolean startVibrate(int type, int time) {
		// type 0 maps to 2 and any other value to 3. time is cast to one byte, so 300 becomes 44.
		byte vibrateType = type==0?(byte)2:(byte)3;
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)5, (byte)1, vibrateType,(byte)time);
		return sendData(cmd);		
	}
	
	//停止震动
	public boolean stopVibrate() {
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)5, (byte)3);
		return sendData(cmd);
	}
	
	//设置闹钟
	// The repeat value is the alarm's mode, and the alarm set is the first one, index 0.
	public boolean setClockAlarm(int hour, int minute,int repeat) {
		// Java picks this overload by argument count. The four-int version takes the index first
		// and the mode last, while its payload puts the mode second.
		return setClockAlarm(0, hour, minute, repeat);
	}
	
	//开始记步器输出
	public boolean startStepOutput() {
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)2, (byte)1);
		return sendData(cmd);
	}
	
	//停止记步器输出
	public boolean stopStepOutput() {return false;};
	
	//调整表针速度
	public boolean changePointerSpeed(boolean forward,int speed) {
	    // Here forward maps to 1, the opposite of rotatePointer, where clockwise maps to 0.
	    byte dirc = (byte)(forward?1:0);
	    byte speedHi = bleProtocol.getShortHi((short)speed);
	    byte speedLo = bleProtocol.getShortLo((short)speed);
		// The & 0xff in the log prints each byte as 0–255 rather than as a signed value.
		Log.d("BLE", "changePointerSpeed dir "+dirc+" speed="+speed+",spHi="+(speedHi&0xff)+",spLo="+(speedLo&0xff));
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)4, (byte)5,dirc,speedLo,speedHi);
		return sendData(cmd);
	}
	
	//调整副针速度
	public boolean changeSubPointerSpeed(boolean forward,int speed) {
		// Same layout as changePointerSpeed (direction, low byte, high byte), but under command
		// (4,6) instead of (4,5).
		byte dirc = (byte)(forward?1:0);
	    byte speedHi = bleProtocol.getShortHi((short)speed);
	    byte speedLo = bleProtocol.getShortLo((short)speed);
		Log.d("BLE", "changeSubPointerSpeed dir "+dirc+" speed="+speed+",spHi="+(speedHi&0xff)+",spLo="+(speedLo&0xff));
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)4, (byte)6,dirc,speedLo,speedHi);
		return sendData(cmd);		
	}
	
	//发送进入校时模式并返回的指令
	public boolean enterTimeModeAndReturn() {
		Log.d("BLE", "enterTimeModeAndReturn");
		// Same command pair as setTimeMode(true), but with an extra payload byte of 1.
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)3, (byte)1,(byte)1);
		return sendData(cmd);
	}
	
	//开启手表敲击检测
	public boolean startClickDetect() {
	     // Start and stop share command (5,2) and differ only in the payload byte, 2 to start and
	     // 3 to stop.
	     byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)5, (byte)2,(byte)2);
		return sendData(cmd);
	}
	
	//关闭手表敲击检测
	public boolean stopClickDetect(){
	    byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)5, (byte)2,(byte)3);
		return sendData(cmd);
	}
	
	/***--------------硬件绑定相关--------------***/
	//进行硬件认证
	public boolean bindDevice() {
		Log.d("BLE", "send bindDevice");
		// Bind (1,1), query (1,2) and unbind (1,3) all carry the phone serial from bleManager as
		// their payload.
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)1, (byte)1,bleManager.getMobileSerial());
		return sendData(cmd);
	}
	
	//取消硬件认证
	public boolean unbindDevice() {
		Log.d("BLE", "send unbindDevice");
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)1, (byte)3,bleManager.getMobileSerial());
		return sendData(cmd);
	}
	
	//查询是否已经绑定
	public boolean queryBindDevice() {
		Log.d("BLE", "queryBindDevice");
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)1, (byte)2,bleManager.getMobileSerial());
		return sendData(cmd);
	}
	
	//查询电池
	public boolean queryFitBattery() {
		Log.d("BLE", "queryFitBattery");
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)5, (byte)4 );
		return sendData(cmd);
	}
	
	//查询手表地址
	public boolean queryFitAddress() {
		// Sends the same (7,2) command as queryFitProductID, so the address and product ID arrive
		// from one request.
		return queryFitProductID();
	}
	
	//查询手表PID,VID
	public boolean queryFitProductID() {
		Log.d("BLE", "queryFitProductID2");
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)7, (byte)2);
		return sendData(cmd);
	}

	//查询PWM param
	public boolean queryPwmParam() {
		Log.d("BLE", "queryPwmParam");
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)7, (byte)5);
		return sendData(cmd);
	}
	//查询firmware版本
	public boolean queryFitVersion() {
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)8, (byte)1);
		return sendData(cmd);
	}
	
	/**
	 * Every notify method needs the inherited mContext to be set before it is called. Receivers
	 * tell these broadcasts apart by the "notify" extra.
	 */
	public  void sendDeviceBatteryNotify() {
		Log.d("BLE", "Battery level="+batteryLevel+",status="+batteryStatus);
		Intent intent = new Intent(ACTION_BLE_DEVICE_NOTIFY);
		intent.putExtra("notify", "battery");     
		intent.putExtra("battery",batteryLevel);
		intent.putExtra("isCharging",isCharging());
		intent.putExtra("isLowBattery",isLowBattery());
		this.mContext.sendBroadcast(intent);
	}
	
	public  void sendDeviceVersionNotify() {
		Intent intent = new Intent(ACTION_BLE_DEVICE_NOTIFY);
		intent.putExtra("notify", "version");     
		intent.putExtra("firmware", firmwareVersion);
		intent.putExtra("versionCode1", versionCode1);
		intent.putExtra("versionCode2", versionCode2);
		intent.putExtra("versionCode3", versionCode3);
		this.mContext.sendBroadcast(intent);
	}
	
	public  void sendDeviceAddressNotify() {
		Intent intent = new Intent(ACTION_BLE_DEVICE_NOTIFY);
		intent.putExtra("notify", "address");     
		intent.putExtra("serial", serialNumber);
		intent.putExtra("configure", configure);
		this.mContext.sendBroadcast(intent);
	}
	
	public  void sendDevicePwmNotify() {
		Intent intent = new Intent(ACTION_BLE_DEVICE_NOTIFY);
		intent.putExtra("notify", "pwm");     
		intent.putExtra("mainPeriod", mainPeriod);
		intent.putExtra("mainOntime", mainOntime);
		intent.putExtra("subPeriod", subPeriod);
		intent.putExtra("subOntime", subOntime);
		this.mContext.sendBroadcast(intent);
	}
	
	
	public  void sendDeviceProductNotify() {
		Intent intent = new Intent(ACTION_BLE_DEVICE_NOTIFY);
		intent.putExtra("notify", "product");     
		intent.putExtra("pid", productID);
		intent.putExtra("vid", vendorID);
		this.mContext.sendBroadcast(intent);
	}
	
	public void initBleConnect() {
		// After a connection, in this order: clear the sync flag, read the signal strength, ask
		// for battery and product ID, query the binding unless bleManager is in bind mode, then
		// announce the device as active.
		isSyncing = false;
		Log.d("BLE", "UikiWatch initBleConnect bindMode="+bleManager.isBindMode);
		readRssi();
		queryFitBattery();
		queryFitProductID();

		if(!bleManager.isBindMode) {
			queryBindDevice();
		}else {
			Log.d("BLE", "initBleConnect isBindMode");
		}	
		sendDeviceActiveNotify();
	}
	

	//Clear All Alarm;
	public boolean clearAllAlarm() {		
		Log.d("BLE", "clearAllAlarm");
		// Group 6 holds alarm commands (clear 2, set 1, save 3) and event commands (set 4, clear
		// 5, save 6).
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)6, (byte)2);
		return sendData(cmd);
	}
	
	//alarm_index,mode,clock_hour,clock_minute  共4个byte
	public boolean setClockAlarm(int index,int hour,int minute, int mode) {
		Log.d("BLE", "setClockAlarm index "+index+",hour "+hour+" minute "+minute+",mode "+mode);
		// The payload order is index, mode, hour, minute, each truncated to one byte.
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)6, (byte)1,
				(byte)index,(byte)mode,(byte)hour,(byte)minute		
				);
		return sendData(cmd);
	}
	
	public boolean saveAllAlarm() {
		Log.d("BLE", "saveAllAlarm");
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)6, (byte)3);
		return sendData(cmd);
	}
	

	//Clear All Event;
	public boolean clearAllEvent() {		
		Log.d("BLE", "clearAllEvent");
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)6, (byte)5);
		return sendData(cmd);
	}
	
	//event_index,event_enable, event_year_lo,event_year_hi,event_month,event_day,event_hour,event_minute
	public boolean setEvent(int index,boolean enable,int year,int month,int day,int hour,int minute) {
		Log.d("BLE", "setEvent index "+index+",year="+year+",month="+month+",day="+day+",hour "+hour+" minute "+minute);
		byte _enable = (byte)(enable?1:0);
		byte yearHi = bleProtocol.getShortHi((short)year);
		byte yearLo = bleProtocol.getShortLo((short)year);
		
		// The eight payload bytes go as one array, with the year split low then high like the date
		// in sendCurrentDate, and enable sent as 1 or 0.
		byte[]temp = {
				(byte)index,_enable,yearLo,yearHi,(byte)month,(byte)day,(byte)hour,(byte)minute	
		};
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)6, (byte)4,temp);
		return sendData(cmd);
	}
	
	public boolean saveAllEvent() {
		Log.d("BLE", "saveAllEvent");
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)6, (byte)6);
		return sendData(cmd);
	}
	
	
	/** UikiSoftware  功能设置部分 **/
	
	//SW Control setModuleStatus
	public void setModuleStatus(int status) {
		Log.d("BLE", "setModuleStatus "+status);
		// status is truncated to one byte, so 256 goes out as 0.
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)5, (byte)5,(byte)status);
		// moduleStatus changes only when sendData reports success. A later device report in
		// sendModuleStatusNotify overwrites it.
		if(sendData(cmd)) {
			moduleStatus = status;
		}
	}
	
	public boolean queryModuleStatus() {
		Log.d("BLE", "queryModuleStatus");
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)5, (byte)6);
		return sendData(cmd);
	}
	
	public  void sendModuleStatusNotify(byte status) {
		Log.d("BLE", "sendModuleStatusNotify "+status);
		// The byte is widened with its sign, so a status of (byte)0x80 is stored as -128.
		moduleStatus = status;
		Intent intent = new Intent(ACTION_BLE_DEVICE_NOTIFY);
		intent.putExtra("notify", "module");     
		intent.putExtra("status",status);
		this.mContext.sendBroadcast(intent);
	}

	/** 以下是固件升级相关 **/
	
	public boolean requestUpgrade() {
		Log.d("BLE", "requestUpgrade 222");
		// requestUpgrade and stopUpgrade both use command (8,2); here the payload is a fixed 1,
		// while stopUpgrade sends the caller's info bytes.
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)8, (byte)2,(byte)1);
		return sendData(cmd);
	}
	
	//在原数组上写入校验后发送
	public boolean sendBuffer(byte[]data) {
		// Unlike every other sender here, this skips buildCommand and sends the caller's bytes as
		// laid out, apart from what makeCrc writes.
		UikiBleProtocol.makeCrc(data);
		return sendData(data);
	}
	
	public boolean startUpgrade(byte[] parm) {
		Log.d("BLE", "startUpgrade");
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)8, (byte)3,parm);
		return sendData(cmd);
	}
	
	public boolean stopUpgrade(byte info[]) {
		Log.d("BLE", "stopUpgrade");
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)8, (byte)2,info);
		return sendData(cmd);
	}


	/***---Send Pwm Parameter--***/
	public boolean setMainPwm(int period,int ontime) {
		Log.d("BLE", "setMainPwm "+period+","+ontime);
		// Each value is split low byte then high byte, and bits above 16 are dropped: period 1000
		// is 0x03E8, giving 0xE8 then 0x03.
		byte periodLow =(byte)(period & 0xFF);
		byte periodHigh =(byte)((period & 0xFF00) >> 8);
		
		byte ontimeLow =(byte)(ontime & 0xFF);
		byte ontimeHigh =(byte)((ontime & 0xFF00) >> 8);
		
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)7, (byte)3,periodLow,periodHigh,ontimeLow,ontimeHigh);
		return sendData(cmd);
	}
	
	public boolean setSubPwm(int period,int ontime) {
		Log.d("BLE", "setSubPwm "+period+","+ontime);
		// Same packing as setMainPwm under command (7,4). The current values are read back with
		// queryPwmParam (7,5).
		byte periodLow =(byte)(period & 0xFF);
		byte periodHigh =(byte)((period & 0xFF00) >> 8);
		
		byte ontimeLow =(byte)(ontime & 0xFF);
		byte ontimeHigh =(byte)((ontime & 0xFF00) >> 8);
		
		byte[]cmd = UikiBleProtocol.buildCommand(this, (byte)7, (byte)4,periodLow,periodHigh,ontimeLow,ontimeHigh);
		return sendData(cmd);
	}


}
