/*
 * Base class for device protocols, holding sync, header, length and version fields, and itself a
 * string-keyed map.
 */
package cn.daltetor.ble;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;

public abstract class BleProtocol extends HashMap<String, Object> {
 
	private static final long serialVersionUID = 996344668977028381L;
	public boolean isSyncing;
	public byte header;
	public int maxLen;
	
	
	public boolean isMyDevice(BluetoothDevice  device){
		return true;
	}
	public String getDeviceName(){
		return "bleDevice";
	}
	/**
	 * Returns -1 by default.
	 */
	public int parsePacket(BleDevice device, byte[] rxBytes){
		return -1;
	}
	
	
	 /**
	  * For example, s = 0x1234 gives 0x34 from `getShortLo` and 0x12 from `getShortHi`.
	  */
	 public byte getShortLo(short s) {
	        return (byte)(s & 0x00FF);
	    }

    public byte getShortHi(short s) {
        return (byte)((s & 0xFF00) >> 8);
    }
	public String version;
	public int versionCode;
}
