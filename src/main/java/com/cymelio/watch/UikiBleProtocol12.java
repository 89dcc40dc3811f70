/*
 * Encodes commands for the UIKI watch into framed byte packets, and turns packets from the watch
 * into fields and notifications on UikiWatch. An outgoing frame is header 0x11, a length byte, a
 * command group, a sub-command, option bytes, a one-byte sum from makeCrc and end byte 0x55.
 * parsePacket is the entry point for incoming data: it dispatches on byte 2 (group) and then byte
 * 3 (sub-command) to parseBind, parseSystem, parseSteps, or inline battery and click handling.
 * Multi-byte values read from the watch are little-endian, while setLongValue writes big-endian.
 * sharedInstance hands out one lazily created instance.
 */
package com.cymelio.watch;

import android.util.Log;

import cn.daltetor.ble.BleDevice;
import cn.daltetor.ble.BleProtocol;

import java.util.Date;

public class UikiBleProtocol12 extends BleProtocol {
	private static final long serialVersionUID = 8490231290800720651L;

	public static final String uikiDeviceName = "UIKIWatch";
	public final static int DEV_MODEL = 4;

	public final static byte UIKI_PACKET_HEADER = 0x11;
	public final static byte UIKI_PACKET_END = 0x55;
	/**
	 * Fixed frame size used by the short buildCommand overloads: 4 lead bytes, 5 option bytes at
	 * 4..8, the check byte at 9 and the end byte at 10.
	 */
	public static final int UIKI_BLE_PACKET_LEN = 11;

	public static final byte COMMAND_SYSTEM = 0x07;

	public static final byte COMMAND_SYSTEM_VERSION = 0x01;
	public static final byte COMMAND_SYSTEM_ADDRESS = 0x02;
	public static final byte COMMAND_SYSTEM_PRODUCT = 0x03;

	public static final byte COMMAND_TIME = 0x03;
	public static final byte COMMAND_TIME_ENTER_SETTING = 0x01;
	public static final byte COMMAND_TIME_EXIT_SETTING = 0x02;
	public static final byte COMMAND_TIME_SET_POSITION = 0x03;
	public static final byte COMMAND_TIME_SET_TIME = 0x04;
	public static final byte COMMAND_TIME_SEND_TICKS = 0x05;
	public static final byte COMMAND_TIME_SEND_NTICKS = 0x06;
	public static final byte COMMAND_TIME_SPORT_NTICKS = 0x07;
	public static final byte COMMAND_TIME_SPORT_TICKS = 0x08;
	public static final byte COMMAND_TIME_SPORT_POINTER = 0x09;
	public static final byte COMMAND_TIME_SET_DATE = 0x0a;
	public static final byte COMMAND_TIME_CHANGE_POINTER_SPEED = 0x0b;

	public static final byte COMMAND_NOTIFY = 0x05;
	public static final byte COMMAND_NOTIFY_START_VIBRATE = 0x01;
	public static final byte COMMAND_NOTIFY_STOP_VIBRATE = 0x02;
	public static final byte COMMAND_NOTIFY_CLICK_DETECTED = 0x03;
	public static final byte COMMAND_NOTIFY_BATTERY = 0x04;
	/**
	 * Shares the value 0x03 with COMMAND_NOTIFY_CLICK_DETECTED, so parsePacket treats an incoming
	 * 0x03 notify as a click.
	 */
	public static final byte COMMAND_NOTIFY_SET_CLOCK_ALARM = 0x03;

	//
	// Setting Command
	//
	public static final byte COMMAND_SETTING = 0x04;

	//
	// Bound Command
	//
	public static final byte COMMAND_CONNECT = 0x01;
	public static final byte COMMAND_CONNECT_BIND = 0x01;
	public static final byte COMMAND_CONNECT_QUERY_BIND = 0x02;
	public static final byte COMMAND_CONNECT_UNBIND = 0x03;

	//
	// Health Command
	//
	public static final byte COMMAND_HEALTH_GET_STEPS = 0x01;
	public static final byte COMMAND_HEALTH_RECORD = 0x02;
	public static final byte COMMAND_HEALTH_SET_TARGET = 0x02;
	public static final byte COMMAND_HEALTH_GET_RUN = 0x03;
	public static final byte COMMAND_HEALTH_STOP_STEP_OUTPUT = 0x04;
	public static final byte COMMAND_HEALTH_GET_HISTORY = 0x05;
	public static final byte COMMAND_ALARM = 0x06;

	/**
	 * Counters and base times that no method shown here reads or writes.
	 */
	protected int sleepHistoryCount;
	protected int sleepHistoryCurrent;
	protected Date stepsHistoryBaseTime;
	protected Date sleepHistoryBaseTime;
	protected int stepsHistoryCurrent;
	protected int stepHistoryCount;

	protected static UikiBleProtocol12 mInstance = null;

	// System info field flags
	public static final int UIKI_SYSTEM_BT_MAC = 0x01;
	public static final int UIKI_SYSTEM_DEV_CONFIG = 0x02;
	public static final int UIKI_SYSTEM_SERIAL = 0x10;
	public static final int UIKI_SYSTEM_VID = 0x20;
	public static final int UIKI_SYSTEM_PID = 0x40;

	public UikiBleProtocol12() {
		// Sets the frame header field inherited from BleProtocol.
		header = UIKI_PACKET_HEADER;
	}

	/**
	 * Adds bytes 2 through length-3 as signed values, keeps the low 8 bits and writes them into
	 * the second-to-last byte, in place. Header, length and end bytes are left out. Example: group
	 * 0x07 and sub-command 0x01 with zero options give 0x08.
	 */
	public static byte makeCrc(byte[] hex_packet) {
		int crc = 0;
		int l = hex_packet.length;

		for (int x = 2; x < l - 2; x++) {
			crc += hex_packet[x];
		}

		hex_packet[l - 2] = (byte) crc;

		return (byte) crc;
	}

	/**
	 * The device argument is not used by any overload. The length byte is 7, the same as the array
	 * overload gives for its 5 option bytes (5 + 2). Unused option slots stay zero, so they add
	 * nothing to the sum.
	 */
	public static byte[] buildCommand(BleDevice device, byte command, byte cmd) {
		byte[] packet = new byte[UIKI_BLE_PACKET_LEN];
		packet[0] = UIKI_PACKET_HEADER;
		packet[1] = (byte) 0x07;
		packet[2] = command;
		packet[3] = cmd;
		packet[4] = (byte) 0x00;
		packet[5] = (byte) 0x00;
		packet[6] = (byte) 0x00;
		packet[7] = (byte) 0x00;
		packet[8] = (byte) 0x00;
		packet[9] = (byte) 0x00;
		packet[10] = UIKI_PACKET_END;

		makeCrc(packet);

		return packet;
	}

	public static byte[] buildCommand(BleDevice device, byte command, byte cmd,
			byte option) {
		byte[] packet = new byte[UIKI_BLE_PACKET_LEN];
		packet[0] = UIKI_PACKET_HEADER;
		packet[1] = (byte) 0x07;
		packet[2] = command;
		packet[3] = cmd;
		packet[4] = option;
		packet[5] = (byte) 0x00;
		packet[6] = (byte) 0x00;
		packet[7] = (byte) 0x00;
		packet[8] = (byte) 0x00;
		packet[9] = (byte) 0x00;
		packet[10] = UIKI_PACKET_END;

		makeCrc(packet);

		return packet;
	}

	public static byte[] buildCommand(BleDevice device, byte command, byte cmd,
			byte option0, byte option1) {
		byte[] packet = new byte[UIKI_BLE_PACKET_LEN];
		packet[0] = UIKI_PACKET_HEADER;
		packet[1] = (byte) 0x07;
		packet[2] = command;
		packet[3] = cmd;
		packet[4] = option0;
		packet[5] = option1;
		packet[6] = (byte) 0x00;
		packet[7] = (byte) 0x00;
		packet[8] = (byte) 0x00;
		packet[9] = (byte) 0x00;
		packet[10] = UIKI_PACKET_END;

		makeCrc(packet);

		return packet;
	}

	public static byte[] buildCommand(BleDevice device, byte command, byte cmd,
			byte option0, byte option1, byte option2) {
		byte[] packet = new byte[UIKI_BLE_PACKET_LEN];
		packet[0] = UIKI_PACKET_HEADER;
		packet[1] = (byte) 0x07;
		packet[2] = command;
		packet[3] = cmd;
		packet[4] = option0;
		packet[5] = option1;
		packet[6] = option2;
		packet[7] = (byte) 0x00;
		packet[8] = (byte) 0x00;
		packet[9] = (byte) 0x00;
		packet[10] = UIKI_PACKET_END;

		makeCrc(packet);

		return packet;
	}

	public static byte[] buildCommand(BleDevice device, byte command, byte cmd,
			byte option0, byte option1, byte option2, byte option3) {
		byte[] packet = new byte[UIKI_BLE_PACKET_LEN];
		packet[0] = UIKI_PACKET_HEADER;
		packet[1] = (byte) 0x07;
		packet[2] = command;
		packet[3] = cmd;
		packet[4] = option0;
		packet[5] = option1;
		packet[6] = option2;
		packet[7] = option3;
		packet[8] = 0x00;
		packet[9] = 0x00;
		packet[10] = UIKI_PACKET_END;

		makeCrc(packet);

		return packet;
	}

	public static byte[] buildCommand(BleDevice device, byte command, byte cmd,
			byte option0, byte option1, byte option2, byte option3, byte option4) {
		byte[] packet = new byte[UIKI_BLE_PACKET_LEN];
		packet[0] = UIKI_PACKET_HEADER;
		packet[1] = (byte) 0x07;
		packet[2] = command;
		packet[3] = cmd;
		packet[4] = option0;
		packet[5] = option1;
		packet[6] = option2;
		packet[7] = option3;
		packet[8] = option4;
		packet[9] = 0x00;
		packet[10] = UIKI_PACKET_END;

		makeCrc(packet);

		return packet;
	}

	/**
	 * Writes value as 8 bytes, most significant first. The final & 0xff drops the sign bits that
	 * >> carries down from the top byte. The caller must leave room for offset+7.
	 */
	static void setLongValue(long value, byte[] data, int offset) {
		data[offset] = (byte) (((0xff00000000000000L & value) >> 56) & 0xff);
		data[offset + 1] = (byte) (((0x00ff000000000000L & value) >> 48) & 0xff);
		data[offset + 2] = (byte) (((0x0000ff0000000000L & value) >> 40) & 0xff);
		data[offset + 3] = (byte) (((0x000000ff00000000L & value) >> 32) & 0xff);
		data[offset + 4] = (byte) (((0x00000000ff000000L & value) >> 24) & 0xff);
		data[offset + 5] = (byte) (((0x0000000000ff0000L & value) >> 16) & 0xff);
		data[offset + 6] = (byte) (((0x000000000000ff00L & value) >> 8) & 0xff);
		data[offset + 7] = (byte) (((0x00000000000000ffL & value) >> 0) & 0xff);
	}

	/**
	 * Frame length is options.length + 6: header, length, group, sub-command, the options, check
	 * byte and end byte. Example: 3 options give a 9-byte frame with length byte 5, the check byte
	 * at 7 and the end byte at 8. The check byte slot stays zero until makeCrc fills it.
	 */
	public static byte[] buildCommand(BleDevice device, byte command, byte cmd,
			byte[] options) {
		int len = options.length + 6;

		byte[] packet = new byte[len];

		packet[0] = UIKI_PACKET_HEADER;
		packet[1] = (byte) (options.length + 2);
		packet[2] = command;
		packet[3] = cmd;
		for (int i = 0; i < options.length; i++) {
			packet[4 + i] = options[i];
		}
		packet[len - 1] = UIKI_PACKET_END;

		makeCrc(packet);

		return packet;
	}

	/**
	 * Reads an unsigned 16-bit little-endian value: bytes 0x34, 0x12 give 0x1234. Masking with
	 * 0xff stops sign extension of bytes at 0x80 or above.
	 */
	int buildShortValue(byte[] data, int offset) {
		int d0 = ((0x00ff) & data[offset]);
		int d1 = ((0x00ff) & data[offset + 1]);

		int d = d0 + (d1 << 8);

		return d;
	}

	/**
	 * Reads a 32-bit little-endian value. If the last byte is 0x80 or above, the result is
	 * negative.
	 */
	int buildIntegerValue(byte[] data, int offset) {
		int d0 = ((0x00ff) & data[offset]);
		int d1 = ((0x00ff) & data[offset + 1]);
		int d2 = ((0x00ff) & data[offset + 2]);
		int d3 = ((0x00ff) & data[offset + 3]);

		int d = d0 + (d1 << 8) + (d2 << 16) + (d3 << 24);

		return d;
	}

	/**
	 * Each sub-command fills fields on fitDevice and then fires the matching notify, even if no
	 * flag bit was set. The method always returns 0.
	 */
	public int parseSystem(UikiWatch fitDevice, byte[] packet) {
		switch (packet[3]) {
		case COMMAND_SYSTEM_VERSION: {
			// The firmware version is read from bytes 6 and 7. Bytes 4 and 5 are skipped.
			fitDevice.firmwareVersion = buildShortValue(packet, 6);
			fitDevice.sendDeviceVersionNotify();
			break;
		}
		case COMMAND_SYSTEM_ADDRESS: {
			int ret = packet[4];
			int offset = 5;
			// Flag 0x01 means a 6-byte MAC follows the flags at byte 5, which puts the config byte
			// at 11; without it the config byte is at 5.
			if ((ret & UIKI_SYSTEM_BT_MAC) == UIKI_SYSTEM_BT_MAC) {
				offset = 5 + 6; // skip bt mac
			}
			if ((ret & UIKI_SYSTEM_DEV_CONFIG) == UIKI_SYSTEM_DEV_CONFIG) {
				fitDevice.configure = packet[offset];
			}
			fitDevice.sendDeviceAddressNotify();
			break;
		}
		case COMMAND_SYSTEM_PRODUCT: {
			int ret = packet[4];
			int offset = 5;
			// The vendor ID is read from bytes 7 and 8, and the product ID from bytes 9 and 10,
			// each only when its flag bit is set in byte 4.
			if ((ret & UIKI_SYSTEM_VID) == UIKI_SYSTEM_VID) {
				fitDevice.vendorID = buildShortValue(packet, offset + 2);
			}
			if ((ret & UIKI_SYSTEM_PID) == UIKI_SYSTEM_PID) {
				fitDevice.productID = buildShortValue(packet, offset + 4);
			}
			fitDevice.sendDeviceProductNotify();
			break;
		}

		default:
			break;
		}
		return 0;
	}

	/**
	 * Byte 4 carries the result. A bind notify fires only for 0x01 after a bind, and an unbind
	 * notify only for 0x03 after an unbind. A bind query, and any other result, is only logged.
	 */
	public int parseBind(BleDevice fitDevice, byte[] packet) {
		Log.d("BLE", "Bind result cmd " + packet[3] + ",result=" + packet[4]);
		switch (packet[3]) {
		case COMMAND_CONNECT_BIND: {
			if (packet[4] == 0x01) {
				fitDevice.sendBindDeviceNotify();
			}
			break;
		}
		case COMMAND_CONNECT_QUERY_BIND: {

			if (packet[4] == 0x02) {
				Log.d("BLE", "query bind result=true");
			} else {

				Log.d("BLE",
						"query bind result=false ,auto unbind,no action "
								+ fitDevice.bleManager.isBind());
				if (fitDevice.bleManager.isBind() == true) {
				}
			}
			break;
		}
		case COMMAND_CONNECT_UNBIND: {
			if (packet[4] == 0x03) {
				fitDevice.sendUnbindDeviceNotify(BleDevice.UNBIND_MYSELF);
			}
			break;
		}
		default:
			break;
		}
		return 0;
	}

	public int parseSteps(UikiWatch fitDevice, byte[] packet) {

		// The step count is 4 bytes little-endian from byte 4. Distance and calories are computed
		// by UikiWatch from that count.
		int step = buildIntegerValue(packet, 4);
		int distance = fitDevice.distance(step);
		int calories = fitDevice.calories(step, distance);
		// 10 * 3 * 60 = 1800, passed on together with the constant 1 to the realtime steps notify.
		int timeout = 10 * 3 * 60;
		Log.d("BLE", "steps =" + step + ",distance=" + distance + ",calories"
				+ calories);

		fitDevice.sendRealtimeStepsNotify(new Date(), 1, timeout, step,
				distance, calories);

		return 0;
	}

	@Override
	public int parsePacket(BleDevice device, byte[] packet) {
		// A null or empty packet returns -1. Every other packet returns the sub-parser's value or
		// 0, and unknown groups or sub-commands are ignored. Bytes 2 to 5 are read without
		// checking the length.
		if (packet == null || packet.length == 0) {
			return -1;
		}

		// The device passed in must be a UikiWatch; any other BleDevice makes this cast throw.
		UikiWatch fitDevice = (UikiWatch) device;

		switch (packet[2]) {
		case COMMAND_CONNECT: {
			return parseBind(fitDevice, packet);
		}
		case COMMAND_SYSTEM: {
			return parseSystem(fitDevice, packet);
		}
		case COMMAND_NOTIFY: {
			switch (packet[3]) {
			case COMMAND_NOTIFY_CLICK_DETECTED:
				// Byte 4 is passed on unchanged as the click value.
				fitDevice.sendClickNotify(packet[4]);
				break;
			case COMMAND_NOTIFY_BATTERY: {
				// The level is the raw byte 4. In batteryStatus, bit 0x01 (charging) is set when
				// byte 4 is 0x0f, and bit 0x02 (low battery) when byte 5 is 0xf0.
				fitDevice.batteryLevel = packet[4];
				fitDevice.batteryStatus = 0;
				if (packet[4] == 0x0f) {
					fitDevice.batteryStatus |= BleDevice.BATTERY_IS_CHARGING;
				}
				if ((packet[5] & 0xff) == 0xf0) {
					fitDevice.batteryStatus |= BleDevice.BATTERY_IS_LOWBATTERY;
				}
				fitDevice.sendDeviceBatteryNotify();
				break;
			}
			default:
				break;
			}
			break;
		}
		// The literal 0x02 is the health group; only the steps sub-command is handled here.
		case 0x02: { // health
			switch (packet[3]) {
			case COMMAND_HEALTH_GET_STEPS:
				parseSteps(fitDevice, packet);
				break;
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
		return 0;
	}

	/**
	 * Creates the instance on the first call and returns the same one on every later call. Nothing
	 * synchronizes the null check.
	 */
	public static UikiBleProtocol12 sharedInstance() {
		if (mInstance == null) {
			mInstance = new UikiBleProtocol12();
		}
		return mInstance;
	}
}
