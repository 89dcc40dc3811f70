/*
 * Implements a serial-style link to a BLE peer through one GATT service with a write
 * characteristic and a read characteristic. setBleUartServiceData must run first, because service
 * discovery and parsing use the UUIDs it sets. didDiscoverServices then looks up the service and
 * both characteristics, turns on notifications for the read one, and calls doConnectInit.
 * doConnectInit schedules a one-shot timer that marks the device active and sends the active
 * notification. sendData writes bytes to the write characteristic, and parseData accepts incoming
 * values only from the read characteristic.
 */
package cn.daltetor.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import cn.daltetor.comm.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleSerialDevice extends BleDevice {

	private static final long serialVersionUID = 5535285328155237196L;

	BluetoothGattService mUartService;
	BluetoothGattCharacteristic mRxChar, mTxChar;
	UUID UART_SERVICE_UUID, TX_CHAR_UUID, RX_CHAR_UUID;

    public BleSerialDevice()
    {

    }

	public BleSerialDevice(Context context) {
		super(context);
	}
	
    /**
     * set uart service characteristics
     */
	public void setBleUartServiceData(HashMap<String, Object> data) {
		Log.d("BLE", "BleDevice setBleUartServiceData");
	    // Reads the keys "service", "write_char" and "read_char"; a missing key makes
	    // UUID.fromString throw, and a malformed string throws IllegalArgumentException.
	    UART_SERVICE_UUID = UUID.fromString((String)data.get("service"));
	    TX_CHAR_UUID = UUID.fromString((String)data.get("write_char"));
	    RX_CHAR_UUID = UUID.fromString((String)data.get("read_char"));			
	}
	
	public boolean sendData(byte[] data) {
		boolean status = false;
		
		// Fails without writing until discovery has found the write characteristic and a GATT
		// connection exists.
		if (data == null || mTxChar == null || mBluetoothGatt == null)
			return status;
	    
	    Utils.showPacket("send", data, data.length);
       	mTxChar.setValue(data);
       	Log.d("BLE", "write TXchar -device " + mBluetoothGatt.getDevice().getName() + "," + mBluetoothGatt.getDevice().getAddress());
       	// True only means the write was started, not that the peer received it.
       	status = mBluetoothGatt.writeCharacteristic(mTxChar);
       	Log.d("BLE", "write TXchar - status=" + status);
       	return status;	
	}
	
	public int parseData(byte[] data) {
		// Returns -1 here, so the characteristic overload reports activation only when an override
		// returns 0.
		return -1;
	}

	public boolean parseData(BluetoothGattCharacteristic c) {
		boolean doActiveDevice = false;
		
		Log.d("BLE", "bleSerialDevice parseData " + c + ",bleDevice=" + this + ",id=" + mId);
		byte[] bytes = c.getValue();
		Utils.showPacket("recv", bytes, bytes.length);
		// Compares the object found at discovery, not the UUID, so a characteristic instance from
		// an earlier discovery is rejected.
		if (c != mRxChar) {
			Log.w("BLE", "no my RxChar " + c.getUuid());
			return false;
		}
		
		if (RX_CHAR_UUID.equals(c.getUuid())) {
			if (parseData(bytes) == 0)
				doActiveDevice = true;
		}
		return doActiveDevice;
	}
	
	public void doConnectInit() {
		/*
		 * active device after the configured delay
		 */
		Log.d("BLE", "active delay " + bleManager.mBleActiveDelay + ",mConnectionState=" + mConnectionState);
		// STATE_ACTIVE is set by the timer below, so once it is reached no further timer is scheduled.
		if (mConnectionState == STATE_ACTIVE) {
			Log.d("BLE", "doConnectInit STATE_ACTIVE");
			return;
		}

		// Runs on the Timer's own thread after the delay, not on the caller's thread.
		TimerTask task = new TimerTask(){
			public void run()
			{
				Log.d("BLE", "connect timer run");
				mConnectionState = STATE_ACTIVE;
				initBleConnect();
			}
		};

		Timer time = new Timer();
		time.schedule(task, bleManager.mBleActiveDelay);
	}
	
	public void initBleConnect() {
		sendDeviceActiveNotify();
    }
	public void didDiscoverServices(BluetoothGatt gatt) {
		Log.d("BLE", "didDiscoverServices --gatt=" + gatt + ",mBluethooGatt=" + mBluetoothGatt + ",bleDevice=" + this);
		// Cleared first so that a discovery missing the service or a characteristic leaves them
		// null and sendData refuses to write.
		mRxChar = mTxChar = null;
		mUartService = mBluetoothGatt.getService(UART_SERVICE_UUID);				
		
		List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();			
		for (BluetoothGattService gattService : gattServices) {
			String serviceUUID = gattService.getUuid().toString();
			// UART_SERVICE_UUID must already be set here, or toString throws.
			Log.d("BLE", "===========service " + serviceUUID +",UUID " + UART_SERVICE_UUID.toString());
		}
		
		if (mUartService != null) {
			List<BluetoothGattCharacteristic> characteristics = mUartService.getCharacteristics();
			for (BluetoothGattCharacteristic characteristic : characteristics) {
				String characteristicUuid = characteristic.getUuid().toString();
				Log.d("BLE", "------------Characteristic " + characteristicUuid);
			}

			mRxChar = mUartService.getCharacteristic(RX_CHAR_UUID);
			if (mRxChar != null) {
				// Enables notifications so incoming data reaches parseData through the read
				// characteristic.
				setNotification(mRxChar, true);
				Log.d("BLE", "set RxChar " + mRxChar.getUuid().toString() + ",notitfy=" + mRxChar);
			}
			mTxChar = mUartService.getCharacteristic(TX_CHAR_UUID);
			if (mTxChar != null) {
				Log.d("BLE", "set TxChar " + mTxChar.getUuid().toString() + ",notitfy=" + mTxChar);
			}
			
			Log.d("BLE", "---------send---active---------");
			// Reached whenever the service exists, even if either characteristic was not found.
			doConnectInit();
		}
	}	
}
