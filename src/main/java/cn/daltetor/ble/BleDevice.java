/*
 * Wraps one Bluetooth LE peripheral: it opens a GATT connection, tracks connection state, and
 * reports events to the app as broadcast intents that carry the device address. connect() and its
 * variants start a link through connectGatt(). The callback then moves mConnectionState, requests
 * service discovery, passes discovered services to didDiscoverServices once per link, and routes
 * characteristic reads and notifications to parseData. mConnectionState, mBluetoothGatt,
 * mManualExit and servicesHandled are read and written by callers, by the GATT callback and by the
 * RSSI timer thread. parseData, loadRecords, setBleUartServiceData and sendDeviceDataChanged hold
 * no device logic here; the comment in setBleUartServiceData leaves it to subclasses.
 */
package cn.daltetor.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Because this extends HashMap, equals and hashCode come from the map entries, not from the
 * address, so two devices with equal (for example empty) map contents compare equal.
 */
public class BleDevice  extends HashMap<String, Object>{
    private static final long serialVersionUID = -1046568013803000854L;
	public static final String TAG = "BLE";
	                      
	/**
	 * Each ACTION_* string is the action of a broadcast intent sent through mContext; every sender
	 * below puts the device address in the "address" extra.
	 */
	public static final String ACTION_BLE_DEVICE_CONNECTED =
            "cn.daltetor.ble.ACTION_BLE_DEVICE_CONNECTED";

	public static final String ACTION_BLE_DEVICE_ACTIVE =
			"cn.daltetor.ble.ACTION_BLE_DEVICE_ACTIVE";

	public static final String ACTION_BLE_DEVICE_BIND =
			"cn.daltetor.ble.ACTION_BLE_DEVICE_BIND";

	public static final String ACTION_BLE_RSSI_CHANGED =
			"cn.daltetor.ble.ACTION_BLE_RSSI_CHANGED";
	
	/**
	 * Used by sendDeviceBatteryNotify for battery reports, with batteryLevel, isCharging and isLow
	 * extras.
	 */
	public static final String ACTION_BLE_DEVICE_NOTIFY =
            "cn.daltetor.ble.ACTION_BLE_DEVICE_NOTIFY";
 
	public static final String ACTION_BLE_DEVICE_DISCONNECTED =
            "cn.daltetor.ble.ACTION_BLE_DEVICE_DISCONNECTED";

	public static final String ACTION_BLE_DATA_CHANGED =
			"cn.daltetor.ble.ACTION_BLE_DATA_CHANGED";

	protected Context mContext;
	public BleProtocol bleProtocol;
	/**
	 * Must be set before getConnectionState is called, because that method asks it whether this
	 * device is bound.
	 */
	public BleManager bleManager;
	/**
	 * STATE_UNBIND is never stored in mConnectionState; only getConnectionState returns it, for a
	 * device the manager reports as unbound.
	 */
	public static final int STATE_UNBIND = -1;
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_ACTIVE = 3;
	public static final int STATE_RECONNECTING = 4;
	public static final int STATE_RINGCALL_CONNECTING = 5;
	/**
	 * Set to STATE_CONNECTED by the connect callback, STATE_ACTIVE by setStatusActive or an
	 * automatic reconnect, STATE_CONNECTING when connect is asked while a gatt exists, and
	 * STATE_DISCONNECTED by disconnect or a drop.
	 */
	protected int mConnectionState = STATE_DISCONNECTED;
	protected int mPrevState = STATE_DISCONNECTED;
	public int batteryLevel;
	/**
	 * Bit mask of the BATTERY_IS_* flags below; for example 0x03 means charging and low battery at
	 * once.
	 */
	public int batteryStatus;
	public static final int BATTERY_IS_CHARGING = 0x01;
	public static final int BATTERY_IS_LOWBATTERY = 0x02;
	public static final int BATTERY_IS_MIDDLE_BATTERY = 0x04;
	public static final int BATTERY_IS_HIGH_BATTERY = 0x08;
	/**
	 * This is 0 until the first successful service discovery on a connection has been handled,
	 * then 1. disconnect() and an automatic reconnect reset it to 0.
	 */
	public int servicesHandled = 0;
	/**
	 * Passed as the "code" extra of sendUnbindDeviceNotify.
	 */
	public static final int UNBIND_OTHER_BIND = 0x01;
	public static final int UNBIND_MYSELF = 0x02;

	/**
	 * disconnect() sets this flag so that the next disconnect callback, for the current gatt or the
	 * one disconnect() let go of, broadcasts instead of reconnecting. It is cleared on every connect
	 * callback and after that broadcast.
	 */
	protected boolean mManualExit;
	/**
	 * Only startRssiTimer creates the task and timer, and only stopRssiTimer clears them.
	 */
	TimerTask mRssiTask = null;
	Timer mRssiTimer = null;
	
	private BluetoothDevice mPhyDevice = null;
	protected String mName;
	protected String mAddress;
	/**
	 * Starts as the scan RSSI from setPhyDevice, then onReadRemoteRssi updates it, but only with
	 * negative readings.
	 */
	int mRssi;
	protected android.bluetooth.BluetoothGatt mBluetoothGatt;
	HashMap<String, Object> advertisementData;
	/**
	 * Appears only in log messages in this class.
	 */
	public long mId;
	public Thread threadRecv;

	/**
	 * Leaves mContext null, yet connectGatt and every send* method use mContext, so this form
	 * needs a context assigned before it connects or broadcasts.
	 */
	public BleDevice() {
		super();
		mConnectionState = STATE_DISCONNECTED;
	}

	public BleDevice(Context context) {
		super();
		mContext = context;
		mConnectionState = STATE_DISCONNECTED;
		mManualExit = false;
		// A device built with a context reports full battery until a real level arrives; the
		// no-argument form leaves it at 0.
		batteryLevel = 100;
	}

	public BluetoothDevice  getPhyDevice(){
		return mPhyDevice;
	}

	public void setBleAdvertisementData(HashMap<String, Object> AdvertisementData){
		advertisementData=AdvertisementData;
	}
	
	public void setBleUartServiceData(HashMap<String, Object> serviceData){
		//需子类实现
		Log.d(TAG, "BleDevice setBleUartServiceData");
	}
	
	/**
	 * Must run before connecting or calling getAddress. The address and name are copied at call
	 * time, and a null device name becomes "<no name>" so that callers and logs never see null.
	 */
	public void setPhyDevice(BluetoothDevice phyDevice, int rssi){
		mPhyDevice = phyDevice;
		mRssi = rssi;
		mAddress = mPhyDevice.getAddress();
		mName = phyDevice.getName();

		if(mName == null){
			mName = "<no name>";
		}

		Log.d(TAG, "BleDevice " + this + ", phyDevice=" + mPhyDevice);
	}

	public String getName(){
		return mName;
	}

	public int getRssi(){
		return mRssi;
	}

	/**
	 * during is the poll period in milliseconds, and 0 selects 8000. The first read runs at once
	 * (delay 0), so startRssiTimer(0) reads at 0, 8000, 16000 ms and so on. Any running timer is
	 * cancelled first, so repeated calls never stack timers.
	 */
	public void startRssiTimer(int during){
		if(mRssiTask != null){
			stopRssiTimer();
		}

		mRssiTask = new TimerTask() {

			@Override
			public void run() {
				Log.d(TAG, "===========read rssi level============");
				readRssi();
			}
		};

		final int POLL_RSSI_PERIOD = 8 * 1000; // 8000 ms
		if(during == 0){
			during = POLL_RSSI_PERIOD;
		}
		mRssiTimer = new Timer();
		mRssiTimer.schedule(mRssiTask, 0, during);
	}

	/**
	 * Cancels both the timer and its task and nulls them, so calling it twice or before any start
	 * does nothing.
	 */
	public void stopRssiTimer(){
		if(mRssiTimer != null) {
			mRssiTimer.cancel();
			mRssiTimer = null;
		}

		if(mRssiTask != null) {
			mRssiTask.cancel();
			mRssiTask = null;
		}
	}

	public String getAddress()
	{
		return mAddress;
	}
	
	/**
	 * Tests a single bit: batteryStatus 0x06 gives 0x06 & 0x02 = 0x02, so this returns true.
	 */
	public boolean isLowBattery() {
		if ((batteryStatus & BATTERY_IS_LOWBATTERY) == BATTERY_IS_LOWBATTERY)
			return true;
		return false;
	}

	public boolean isCharging() {
		if ((batteryStatus & BATTERY_IS_CHARGING) == BATTERY_IS_CHARGING)
			return true;
		return false;
	}
	
	/**
	 * True only in STATE_CONNECTED, not STATE_ACTIVE. Once setStatusActive or a reconnect moves
	 * the state on, readRssi stops issuing reads.
	 */
	public boolean isConnected(){
		Log.d(TAG, "isConnected " + mConnectionState);
		return mConnectionState == STATE_CONNECTED;
	}

	/**
	 * The binding check comes first, so an unbound device reports STATE_UNBIND whatever its
	 * connection state is.
	 */
	public int getConnectionState() {
		boolean isBind = bleManager.isBind(this);
		if(!isBind) {
			return STATE_UNBIND;
		}

		return mConnectionState;
	}

	public boolean isConnecting(){
		return mConnectionState == STATE_CONNECTING;
	}

	public boolean isDisconnected(){
		return mConnectionState == STATE_DISCONNECTED;
	}
	
	/**
	 * Unlike isConnected, this counts both STATE_CONNECTED and STATE_ACTIVE.
	 */
	public boolean isActive() {
		return (mConnectionState == STATE_ACTIVE || mConnectionState == STATE_CONNECTED);
	}

	public boolean isReconnecting() {
		Log.d(TAG, "isReconnecting" + "  mConnectionState =" + mConnectionState);
		return mConnectionState == STATE_RECONNECTING;
	}

	public void setStatusActive() {
		mConnectionState = STATE_ACTIVE;
	}

	/**
	 * Uses autoConnect false, so the platform makes one direct attempt. It returns true even if
	 * connectGatt yields null; the real outcome arrives in onConnectionStateChange. The previous
	 * mBluetoothGatt reference is overwritten.
	 */
	public boolean connectGatt() {
		mBluetoothGatt = mPhyDevice.connectGatt(mContext, false, mGattCallback);
		Log.d(TAG, "mBluetoothGatt sss:" + mBluetoothGatt);
		return true;
	}

	/**
	 * Does the same checks as connect() but skips loadRecords. When a gatt already exists it only
	 * marks STATE_CONNECTING and returns false, with no new attempt.
	 */
	public boolean connectDemo() {
		if (mConnectionState == STATE_ACTIVE) {
			return false;
		}
		else
		{
			if (mBluetoothGatt != null) {
				Log.d(TAG, "connect mBluetoothGatt not null,is reconnecting ? " + mBluetoothGatt + ",state=" + mConnectionState + ",bleDevice id" + mId);
				mConnectionState = STATE_CONNECTING;
				return false;
			} else {
				Log.d(TAG, "BLE " + mName + "," + mAddress + " connect ");
				Log.d("dbg","BLE connect start");
				return connectGatt();
			}
		}
	}

	/**
	 * Runs the same steps and checks as connect(), including loadRecords first.
	 */
	public boolean connectRingCall() {
		loadRecords();


		if (mConnectionState == STATE_ACTIVE) {
			return false;
		}
		else
		{
			if (mBluetoothGatt != null) {
				Log.d(TAG, "connect mBluetoothGatt not null,is reconnecting ? " + mBluetoothGatt + ",state=" + mConnectionState + ",bleDevice id" + mId);
				mConnectionState = STATE_CONNECTING;
				return false;
			} else {
				Log.d(TAG, "BLE " + mName + "," + mAddress + " connect ");
				Log.d("dbg","BLE connect start");
				return connectGatt();
			}
		}
	}
	
	/**
	 * loadRecords runs even when the call is then refused. It returns false when already active or
	 * when a gatt exists; in the latter case it only sets STATE_CONNECTING and waits on the
	 * existing gatt.
	 */
	public boolean connect() {
		loadRecords();


		if (mConnectionState == STATE_ACTIVE) {
			return false;
		}
		else
		{
			if (mBluetoothGatt != null) {
				Log.d(TAG, "connect mBluetoothGatt not null,is reconnecting ? " + mBluetoothGatt + ",state=" + mConnectionState + ",bleDevice id" + mId);
				mConnectionState = STATE_CONNECTING;
				return false;
			} else {
				Log.d(TAG, "BLE " + mName + "," + mAddress + " connect ");
				Log.d("dbg","BLE connect start");
				return connectGatt();
			}
		}
	}

	/**
	 * Empty hook that every connect() and connectRingCall() call runs before its checks.
	 */
	public void loadRecords(){

	}

	public void disconnect() {
		Log.d(TAG, "disconnect333 " + mId + ",mBluetoothGatt=" + mBluetoothGatt+ ",bleDevice id" + mId+",ble address="+getAddress());
		 // The flag is set even when there is no gatt, so it stays true until the next connect
		 // callback clears it.
		 mManualExit = true;

		 if(mBluetoothGatt == null)
		 {
			 Log.w(TAG, "disconnect BluetoothAdapter not initialized1");
			 return;
		 }
		 Log.d(TAG, "disconnect2");

		 mBluetoothGatt.disconnect();
		 // Because the reference is cleared here, the later disconnect callback for this gatt no
		 // longer matches mBluetoothGatt and takes the stale-connection branch, which closes it.
		 mBluetoothGatt = null;
		 // The state drops at once, before the platform confirms the disconnect through the
		 // callback.
		 mConnectionState = STATE_DISCONNECTED;
		 servicesHandled = 0;
	}

	/**
	 * The base returns false and does nothing else. It is called for successful characteristic
	 * reads and for every notification, on the GATT callback thread.
	 */
	public boolean parseData(BluetoothGattCharacteristic characteristic){
		Log.d(TAG, "BleDevice parseData");
		return false;
	}


	/**
	 * Android delivers these callbacks on a binder thread, not the main thread, so the fields they
	 * touch change concurrently with callers.
	 */
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			Log.d(TAG, "onMtuChanged mtu=" + mtu + ",status=" + status);
		}

		//连接状态改变的回调
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			//newState代表当前的连接状态，status代表连接成功还是失败
			Log.d(TAG, "onConnectionStateChange status=" + status + ",newState=" + newState);
			Log.d(TAG, "onConnectionStateChange address=" + getAddress() + ",device=" + mGattCallback+",mConnectState"+mConnectionState);
			Log.d(TAG, "onConnectionStateChange gatt=" + gatt + ",mGatt=" + mBluetoothGatt+ ",bleDevice id" + mId);
			//连接成功
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to GATT server. state=" + mConnectionState);
				// A mismatch is only logged. The state still becomes STATE_CONNECTED and discovery
				// still starts on the gatt that reported in.
				if (gatt != mBluetoothGatt) {
					Log.i(TAG, "isn't my connected");
				}
				Log.d("dbg","check ssssssssssss");
				mConnectionState = BleDevice.STATE_CONNECTED;
				mManualExit = false;
				// The connected broadcast goes out before discovery is requested, so listeners may
				// see it before any service is usable.
				sendDeviceConnected();
				//去请求服务，不然获取不到服务
				gatt.discoverServices();
				Log.i(TAG, "Attempting to start service discovery");
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.d(TAG, "Disconnected from GATT server. exit=" + mManualExit);

				Log.d(TAG, "sendDeviceDisconnected");
				// This callback's gatt no longer matches the current one, so it is closed out
				// without changing state. It broadcasts only for the gatt disconnect() let go of.
				if(gatt != mBluetoothGatt)
				{
					// a stale connection that is no longer ours
					gatt.close();
					Log.d(TAG, "no mBluetoothGatt " + mBluetoothGatt);
					if (mManualExit) {
						mManualExit = false;
						sendDeviceDisconnected();
					}
				}
				else
				{
					// Set first so that a manual exit ends in STATE_DISCONNECTED; the reconnect
					// branch below overwrites it with STATE_ACTIVE.
					mConnectionState = STATE_DISCONNECTED;
					gatt.close();
					// On an unplanned drop the device reconnects at once and stays in STATE_ACTIVE
					// meanwhile. connect() refuses while in that state, and mBluetoothGatt is
					// replaced by the new gatt, whose services are set up again.
					if (!mManualExit) {
						Log.d(TAG, "----------reconnect BLE3----------");
						mConnectionState = BleDevice.STATE_ACTIVE;
						servicesHandled = 0;
                        connectGatt();
					} else {
						mManualExit = false;
						Log.d(TAG, "sendDeviceDisconnected");
						sendDeviceDisconnected();
						Log.d(TAG, "sendDeviceDisconnected");
					}
				}

			}
		}

		//发现蓝牙服务
		@Override
	    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Service UUIDs are printed before the status check, so a failed discovery still
			// prints whatever list the gatt holds.
			List<BluetoothGattService> services = gatt.getServices();
			for(BluetoothGattService gattService : services){
				System.out.println(gattService.getUuid());
			}
			if (status == BluetoothGatt.GATT_SUCCESS) {
	        	Log.d(TAG, "onServicesDiscovered begin didDiscoverServices");
				Log.w(TAG,"mBluetoothGatt = "+ mBluetoothGatt+"bleDevice "+mId+",state="+mConnectionState);

				// Gate so that services are handled once per link. With state CONNECTED and
				// servicesHandled 0 the services are handled and the flag becomes 1, so a repeated
				// discovery result is skipped. If setStatusActive ran before discovery finished,
				// the state is not CONNECTED and nothing is handled.
				if (mConnectionState == STATE_CONNECTED && servicesHandled == 0)
				{
					didDiscoverServices(gatt);
					Log.d("dbg","发送激活广播");
					// The flag is set only after didDiscoverServices returns.
					servicesHandled = 1;
				}

			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		//读取数据回调
		@Override
	    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG, "onCharacteristicRead " + status);
			// Failed reads are dropped with only the status logged; parseData sees only successful
			// reads.
			if (status == BluetoothGatt.GATT_SUCCESS)
	        {
	            parseData(characteristic);
			}
		}

		//数据发送后的回调，收数据也是这个回调
		@Override
	    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Log.d(TAG, "onCharacteristicChanged2 " + characteristic.getUuid());
			parseData(characteristic);
		}

		//读取蓝牙信号强度的回调
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,int status) {
			Log.d(TAG, "onReadRemoteRssi " + rssi);
			if (status == BluetoothGatt.GATT_SUCCESS)
	        {
				// Only negative readings count: -60 is stored and broadcast, while 0 or a positive
				// value is ignored and mRssi keeps its old value.
				if(rssi<0)
				{
					mRssi = rssi;
					sendDeviceRssiChanged(rssi);
				}
			}
			else
			{
				Log.w(TAG, "onReadRemoteRssi2 received: " + status);
			}
		}
	};

	/**
	 * Default handling logs the discovered services and requests every descriptor's value; an
	 * override replaces that with device setup.
	 */
	public void didDiscoverServices(BluetoothGatt gatt) {
		displayGattServices(gatt);
	}

	public void sendDeviceConnected(){
		//广播设备连接上了
		final Intent intent = new Intent(ACTION_BLE_DEVICE_CONNECTED);
		intent.putExtra("address", getAddress());
		mContext.sendBroadcast(intent);
	}

	//激活广播
	public void sendDeviceActiveNotify(){
		//广播设备激活连接上了
		final Intent intent = new Intent(ACTION_BLE_DEVICE_ACTIVE);
		intent.putExtra("address", getAddress());
		mContext.sendBroadcast(intent);
	}

    /**
     * A successful bind always reports code 0; sendUnbindDeviceNotify reuses the same action with
     * isBind false.
     */
    public void sendBindDeviceNotify(){
		Log.d(TAG, "BIND device success");
		//绑定成功广播
		final Intent intent = new Intent(ACTION_BLE_DEVICE_BIND);
		intent.putExtra("isBind", true);
		intent.putExtra("code", 0);
		intent.putExtra("address", getAddress());
		mContext.sendBroadcast(intent);
	}

	/**
	 * unbind_code is one of UNBIND_OTHER_BIND or UNBIND_MYSELF, sent as the "code" extra.
	 */
	public void sendUnbindDeviceNotify(int unbind_code){
		Log.d(TAG, "UNBIND device success ,code=" + unbind_code);
		//解绑成功广播
		final Intent intent = new Intent(ACTION_BLE_DEVICE_BIND);
		intent.putExtra("isBind", false);
		intent.putExtra("code", unbind_code);
		intent.putExtra("address", getAddress());
		mContext.sendBroadcast(intent);
	}

    void sendDeviceDisconnected(){
		final Intent intent = new Intent(ACTION_BLE_DEVICE_DISCONNECTED);
		intent.putExtra("address", getAddress());
		mContext.sendBroadcast(intent);
	}

    void sendDeviceRssiChanged(int rssi){
		//广播设备的信号强度发生变化
		final Intent intent = new Intent(ACTION_BLE_RSSI_CHANGED);
		intent.putExtra("address", getAddress());
		intent.putExtra("rssi", rssi);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Reports the values passed in, not the batteryLevel and batteryStatus fields; the caller
	 * keeps them consistent.
	 */
	public void sendDeviceBatteryNotify(int batteryLevel, boolean isCharging, boolean isLow){
		final Intent intent = new Intent(ACTION_BLE_DEVICE_NOTIFY);
		intent.putExtra("address", getAddress());
		intent.putExtra("batteryLevel", batteryLevel);
		intent.putExtra("isCharging", isCharging);
		intent.putExtra("isLow", isLow);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Empty in this class; nothing here calls it.
	 */
	protected void sendDeviceDataChanged(byte[] data) {
	}

	/**
	 * Called from the RSSI timer thread. It only asks for a read; the value comes back in
	 * onReadRemoteRssi, which stores and broadcasts it.
	 */
	public void readRssi(){
		Log.d(TAG, "readRemoteRssi isConnected" + isConnected());
		if(mBluetoothGatt != null && isConnected()){
			mBluetoothGatt.readRemoteRssi();
		}
	}

	/**
	 * 本函数是读取服务
	 * **/
	protected void displayGattServices(BluetoothGatt gatt) {
		// Walks every service, characteristic and descriptor of the given gatt, logging their
		// UUIDs and issuing one read request per descriptor. Each request returns before its value
		// arrives.
		List<BluetoothGattService> gattServices = gatt.getServices();
		Log.d(TAG, " display Gatt " + gatt);
		for(BluetoothGattService gattService : gattServices){
			Log.d(TAG, " service " + gattService.getUuid().toString());
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

			for(BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics){
				Log.d(TAG, " character " + gattCharacteristic.getUuid().toString());
				List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
				for (BluetoothGattDescriptor descriptor : descriptors) {
					System.out.println("---descriptor UUID:"+descriptor.getUuid());
					//读取descriptor
					gatt.readDescriptor(descriptor);
				}
			}
		}
	}

    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor (0x2902), whose value
     * turns notifications or indications on or off at the peripheral.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID =
    			UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Enables or disables notification on a give characteristic.
	 * 
	 * 	@param characteristic Characteristic to act on.
	*	@param enable If true, enable notification. False otherwise.
	*/
	protected final boolean setNotification(final BluetoothGattCharacteristic characteristic, final boolean enable) {
		// Writes the descriptor before changing the local notification setting, the reverse of
		// enableNotifications. It returns true whenever the descriptor exists, whatever
		// writeDescriptor returns.
		final BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null || characteristic == null)
			return false;

		final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
		if (descriptor == null)
			return false;

		if (enable) {
	        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		    gatt.writeDescriptor(descriptor);

		    gatt.setCharacteristicNotification(characteristic, true);
		} else {
	        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		    gatt.writeDescriptor(descriptor);

		    gatt.setCharacteristicNotification(characteristic, false);
		}
		return true;
	}
	
	/**
	 * Fails at once if the characteristic cannot notify. The local notification setting is turned
	 * on before the descriptor lookup, so a missing descriptor returns false with it still on. The
	 * result otherwise is whether the descriptor write was queued.
	 */
	protected final boolean enableNotifications(BluetoothGattCharacteristic characteristic) {
		final BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null || characteristic == null)
			return false;
        
		int properties = characteristic.getProperties();
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
			return false;
		}
        
		Log.d(TAG, "gatt.setCharacteristicNotification(" + characteristic.getUuid() + ", true)");
		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
		if (descriptor == null)
			return false;
        
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		Log.v(TAG, "Enabling notifications for " + characteristic.getUuid());
		Log.d(TAG, "gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID + ", value=0x01-00)");
		return gatt.writeDescriptor(descriptor);
	}
	
	/**
	 * Same order and return rules as enableNotifications, but it requires PROPERTY_INDICATE and
	 * writes the indication value, so the peripheral sends acknowledged indications instead of
	 * notifications.
	 */
	protected final boolean enableIndications(BluetoothGattCharacteristic characteristic) {
		final BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null || characteristic == null)
			return false;
        
		int properties = characteristic.getProperties();
		if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
			return false;
		}
        
		Log.d(TAG, "gatt.setCharacteristicNotification(" + characteristic.getUuid() + ", true)");
		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
		if (descriptor == null)
			return false;
        
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		Log.v(TAG, "Enabling indications for " + characteristic.getUuid());
		Log.d(TAG, "gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID + ", value=0x02-00)");
		return gatt.writeDescriptor(descriptor);
	}

}
