/*
 * Keeps a list of Bluetooth LE devices, built from scan results or from a saved address, and
 * tracks one current (bound) device. On construction with a context, it gets the adapter and loads
 * supported-device entries from the asset "ble_serial.plist". `addDevice` matches each device's
 * name against the `model` patterns in those entries and creates an instance of that entry's
 * `javaClass` by reflection. `startBle` reconnects the address saved under BLE_CURRENT_UUID or
 * starts a timed scan, asking the user to enable Bluetooth first if it is off. Discovery and scan
 * end are announced as broadcasts.
 */
package cn.daltetor.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import cn.daltetor.comm.StringUtils;
import cn.daltetor.comm.Utils;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleManager {
	public static final String ACTION_BLE_DEVICE_DISCOVER = "cn.daltetor.ble.ACTION_BLE_DEVICE_DISCOVER";
	public static final String ACTION_BLE_SCAN_STOP = "cn.daltetor.ble.ACTION_BLE_SCAN_STOP";
	public final static String TAG = "BleService";
	public static final String BLE_CURRENT_UUID = "ble_current_uuid";

	private BluetoothAdapter mBluetoothAdapter;
	boolean mScanning = false;
	boolean mRegBroadcast = false;
	/**
	 * Scan RSSI must be strictly above this for `findDeviceByMaxRssi` to pick a device; the value
	 * may be replaced by the loaded configuration.
	 */
	protected int mBindMinRssi = -54;
	protected int mBleActiveDelay = 3000;
	protected Context mContext;
	/**
	 * One map per supported-device entry, in file order; `addDevice` reads its "model" and
	 * "javaClass" keys, and the first matching entry wins.
	 */
	public ArrayList<HashMap<String, Object>> serialServices;
	public BleProtocol bleProtocol;
	private boolean mRssiRunning;

	/**
	 * Does not call `load`, so the adapter, context and `serialServices` stay unset until `load`
	 * is called.
	 */
	public BleManager() {
		currentDevice = null;
	}

	public BleManager(Context context) {
		isBindMode = false;
		currentDevice = null;
		this.load(context);
		Log.d("BLE", "BleManager contructor");
	}

	/**
	 * Needs a class with an accessible no-argument constructor that is a `BleDevice`; any
	 * reflection failure returns null. Ids come from `System.nanoTime()`, so devices created later
	 * get larger ids.
	 */
	public BleDevice createDevice(String className) {
		BleDevice bleDevice = null;
		try {
			Class<?> devClass = Class.forName(className);
			bleDevice = (BleDevice) devClass.newInstance();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return null;
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		bleDevice.mContext = mContext;
		bleDevice.bleManager = this;
		bleDevice.mId = System.nanoTime();
		Log.d("BLE", "createDevice BleDevice id=" + bleDevice.mId);
		return bleDevice;
	}

	/**
	 * Joins lines with no separator and trims the result, so line breaks in the asset are lost; an
	 * IOException partway through discards any partial text and returns "".
	 */
	public String getAssetTextFile(Context mContext, String filename){
		String content="";
		StringBuilder sb=new StringBuilder();
        AssetManager am = mContext.getAssets();	
        BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(am.open(filename)));
            String next = "";
            while (null != (next = br.readLine())) {
            	sb.append(next);
            }
		} catch (IOException e) {
			e.printStackTrace();
			sb.delete(0, sb.length());
		}
		content=sb.toString().trim();
		return content;
	}
	
	/**
	 * Reads JSON of the form
	 * {"ble":{"active_delay":..,"bind_min_rssi":..},"support_device":[{..},..]}. Defaults are set
	 * first, so a parse failure leaves them, plus any entries already added, in place.
	 */
	public void loadBleConfigureFile(Context mContext){

		this.serialServices = new ArrayList<HashMap<String, Object>>();
		this.mBindMinRssi = -54;
		this.mBleActiveDelay = 3000;
		String bleJson=this.getAssetTextFile(mContext, "ble_serial.json");
		try {
			JSONObject fitJson=new JSONObject(bleJson);
			JSONObject bleConfig = (JSONObject) fitJson.get("ble");
			JSONArray supportDevices=fitJson.getJSONArray("support_device");
			this.mBleActiveDelay = Integer.parseInt(bleConfig.get("active_delay").toString());
			this.mBindMinRssi = Integer.parseInt(bleConfig.get("bind_min_rssi").toString());
			for (int i = 0; i < supportDevices.length(); i++) {
				JSONObject testObj=supportDevices.getJSONObject(i);
				HashMap<String, Object> myService = new HashMap<String, Object>();
				StringUtils.JsonObject2HashMap(testObj,myService);
				this.serialServices.add(myService);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("BLE", "mBindMinRssi =" + this.mBindMinRssi + ",mBleActiveDelay=" + this.mBleActiveDelay);
	
	}
	/**
	 * Expects a plist whose root is an array of dicts. Every value is stored as its string form,
	 * which is why the numeric settings are parsed with `Integer.parseInt` below.
	 */
	public void loadDevicePlist(Context mContext) {
		this.serialServices = new ArrayList<HashMap<String, Object>>();

		PListXMLParser parser = new PListXMLParser();
		PListXMLHandler handler = new PListXMLHandler();
		parser.setHandler(handler);
		try {
			String filename = "ble_serial.plist";
			parser.parse(mContext.getAssets().open(filename));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
		Array root = (Array) actualPList.getRootElement();
		for (int i = 0; i < root.size(); i++) {
			Dict service = (Dict) root.get(i);
			HashMap<String, Object> myService = new HashMap<String, Object>();
			this.serialServices.add(myService);
			Map<String, PListObject> serviceMap = service.getConfigMap();
			Iterator<String> it = serviceMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = service.getConfiguration(key).getValue();
				myService.put(key, value);
			}
		}
		// Only the first entry carries the global settings: its "ble_bind_min_rssi" and
		// "ble_active_delay" override the defaults, and with no entries the defaults stay.
		this.mBindMinRssi = -54;
		this.mBleActiveDelay = 3000;
		if (serialServices.size() > 0) {
			HashMap<String, Object> myService = serialServices.get(0);
			this.mBindMinRssi = Integer.parseInt((String) myService.get("ble_bind_min_rssi"));
			this.mBleActiveDelay = Integer.parseInt((String) myService.get("ble_active_delay"));
		}
		Log.d("BLE", "mBindMinRssi =" + this.mBindMinRssi + ",mBleActiveDelay=" + this.mBleActiveDelay);
	}

	/**
	 * Uses the address with no scan, so -100 is passed as the RSSI. Returns true only if the
	 * device's name matches a configured model and `addDevice` returns a device.
	 */
	public boolean reconnectDevice(String newBindDeviceAddress) {
		boolean result = false;
		Log.d("BLE", "reconnectDevice " + newBindDeviceAddress);
		if (mBluetoothAdapter == null || newBindDeviceAddress == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
		} else {
			final BluetoothDevice phyDevice = mBluetoothAdapter.getRemoteDevice(newBindDeviceAddress);
			if (phyDevice != null) {
				Log.d("BLE", "reconnectDevice phyDevice " + phyDevice.toString());
				final BleDevice device = this.addDevice(phyDevice, -100);
				if (device != null) {
					Log.d("wei", "reconnectDevice device.connect()");
					this.currentDevice = device;
					device.connectDemo();
					result = true;
				}

			}
		}
		return result;
	}

	protected String currentDeviceAddress;

	/**
	 * An empty saved address means nothing is bound, so the method returns false without trying to
	 * connect; the field is refreshed from storage on every call.
	 */
	private boolean reconnectBindDevice() {
		currentDeviceAddress = Utils.getStringConfig(mContext,BLE_CURRENT_UUID, "");
		return currentDeviceAddress.equals("") ? false : reconnectDevice(currentDeviceAddress);
	}

	public boolean isBindMode;

	/**
	 * "*" accepts every device, including one with a null name. Any other model is a Java regex
	 * that must match the whole name, e.g. "Fit.*" matches "Fit01" but not "MyFit01".
	 */
	public boolean isMyDevice(String blueName, String model) {
		boolean ret = false;
		if (model.equals("*")) {
			ret = true;
		} else {
			if (blueName == null)
				return false;
			ret = blueName.matches(model);
			Log.d("BLE", "Scan device " + blueName + ",model=" + model + "," + ret);
		}
		return ret;
	}

	/**
	 * Finds the first configured entry that fits the device name and returns null if none does.
	 * Otherwise it reuses or creates the device under the `bleDevices` lock, so repeated scan hits
	 * for one address give a single instance whose RSSI and service data are refreshed each time.
	 */
	protected BleDevice addDevice(BluetoothDevice phyDevice, int rssi) {
		Log.d("bleManager", "scanDevice " + phyDevice.getAddress() + ",rssi=" + rssi + ",name=" + phyDevice.getName());
		BleDevice bleDevice;
		HashMap<String, Object> serviceData = null;
		for (HashMap<String, Object> myService : serialServices) {
			String model = (String) myService.get("model");
			if (isMyDevice(phyDevice.getName(), model)) {
				serviceData = myService;
				break;
			}
		}

		if (serviceData == null) {
			return null;
		}

		boolean newDevice = false;
		synchronized (bleDevices) {
			bleDevice = findDevice(phyDevice.getAddress());
			if (bleDevice == null) {
				String className= (String) serviceData.get("javaClass");
				bleDevice = this.createDevice(className);
				bleDevices.add(bleDevice);
				newDevice = true;
			}
			bleDevice.setPhyDevice(phyDevice, rssi);
			bleDevice.setBleUartServiceData(serviceData);
			Log.d("BLE", "Ble id" + bleDevice.mId + ",address=" + bleDevice.getAddress()+"currentDeviceAddress="+currentDeviceAddress);
			// A device whose address equals the bound address, ignoring case, becomes
			// `currentDevice` as soon as it is seen.
			if (phyDevice.getAddress().equalsIgnoreCase(currentDeviceAddress)) {
				this.currentDevice = bleDevice;
			}
			// The discover broadcast goes out only the first time an address is added, not on
			// every scan hit.
			if (newDevice) {
				sendDeviceDiscover(bleDevice.getAddress());
			}
		
		}
		return bleDevice;
	}

	/**
	 * Feeds each scan hit into `addDevice`; `startScan` and `stopScan` start and stop this
	 * callback.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice phyDevice, int rssi, byte[] scanRecord) {
			Log.d("BLE", "onLeScan device " + phyDevice + ",rssi" + rssi + "," + phyDevice.getName());
			BleManager.this.addDevice(phyDevice, rssi);
		}
	};
	
	private BluetoothAdapter.LeScanCallback mLogScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.d("BLE", "device "+device+",rssi="+rssi);
		}
	};

	BroadcastReceiver bluetoothState = null;
	/**
	 * Shared by the scan callback, the RSSI thread and the UI-facing methods; `addDevice` and
	 * `stopScan` lock on it.
	 */
	public ArrayList<BleDevice> bleDevices = new ArrayList<BleDevice>();
	private Handler mHandler = new Handler();
	public BleDevice currentDevice = null;

	/**
	 * Always returns true; it assumes the Bluetooth system service is present.
	 */
	public boolean load(Context context) {
		mContext = context;
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		this.loadDevicePlist(context);
		return true;
	}

	/**
	 * Scans for 4 seconds without clearing known devices, and only when no bound address is saved
	 * or reconnecting to it fails.
	 */
	void onBlePowerOn() {
		if (!this.reconnectBindDevice()) {
			this.startScan(4 * 1000, false);
		}

	}

	void onBlePowerOff() {
		this.stopScan();
	}

	/**
	 * Waits 500 ms on the handler, then calls the two-argument form with 8192 as the request code
	 * for the enable-Bluetooth activity.
	 */
	public void startBle(final Activity activity) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startBle(activity, 8192);
			}
		}, 500);

	}
	
	public void startBleTest(final Activity activity) {
		final BluetoothManager bluetoothManager =	
				(BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		final BluetoothAdapter  mBluetoothAdapter = bluetoothManager.getAdapter();
		mBluetoothAdapter.startLeScan(mLogScanCallback);		
	}
	
	/**
	 * With no adapter it does nothing. If Bluetooth is off, a state receiver is registered before
	 * the enable request is shown, so turning on later triggers `onBlePowerOn` and turning off
	 * stops the scan.
	 */
	public void startBle(final Activity activity, int bt_activity_id) {
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				onBlePowerOn();
			} else {
				bluetoothState = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						String stateExtra = BluetoothAdapter.EXTRA_STATE;
						int state = intent.getIntExtra(stateExtra, -1);
						switch (state) {
						case (BluetoothAdapter.STATE_TURNING_ON):
							break;
						case (BluetoothAdapter.STATE_ON):
							onBlePowerOn();
							break;
						case (BluetoothAdapter.STATE_TURNING_OFF):
							break;
						case (BluetoothAdapter.STATE_OFF):
							onBlePowerOff();
							break;
						}
					}
				};
				activity.registerReceiver(bluetoothState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
				mRegBroadcast = true;
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(enableBtIntent, bt_activity_id);
			}
		}
	}

	/**
	 * Unregisters only what `startBle` registered. IllegalArgumentException, thrown when the
	 * receiver is no longer registered, is caught so the flag is still reset.
	 */
	public void stopBle(Activity activity) {
		if (this.mRegBroadcast) {
			try {
				if (bluetoothState != null) {
					activity.unregisterReceiver(bluetoothState);
					bluetoothState = null;
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			mRegBroadcast = false;
		}
	}

	/**
	 * scanMillis goes straight to postDelayed, so 10000 is ten seconds.
	 */
	public boolean startScan() {
		return this.startScan(10000, false);
	}

	/**
	 * Returns false if there is no adapter or a scan is already running. `stopScan` is posted to
	 * run after `scanMillis` ms, e.g. 4000 from `onBlePowerOn`. The flag and the return value are
	 * set to true even when `startLeScan` reports failure.
	 */
	public boolean startScan(int scanMillis, boolean clrDevices) {
		boolean result = false;
		if (mBluetoothAdapter != null && mScanning == false) {
			Log.d("BLE", "startScan currentDevice " + currentDevice);

			// Each known device is disconnected before the list is emptied, so no connection is
			// left without a `BleDevice` in the list.
			if (clrDevices) {
				BleDevice device;
				for (int i = 0; i < bleDevices.size(); i++) {
					device = bleDevices.get(i);
					device.disconnect();
					Log.d("BLE", "startScan disconnect " + device.getAddress() + "," + device);
				}
				bleDevices.removeAll(bleDevices);
				bleDevices.clear();
			}

			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopScan();
				}
			}, scanMillis);
			Log.d("BLE", "start scanning....");
			boolean ret = mBluetoothAdapter.startLeScan(mLeScanCallback);
			if (!ret) {
				Log.v("BLE", "startLeScan failure");
			}
			mScanning = true;
			result = true;
		}
		return result;
	}

	/**
	 * Clears the scanning flag so `startScan` can run again, then broadcasts ACTION_BLE_SCAN_STOP.
	 * This runs both from the posted timeout and from a power-off event.
	 */
	public void stopScan() {
		mScanning = false;
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		Log.v("BLE", "mBluetoothAdapter.stopLeScan2");
		synchronized (bleDevices) {
			final Intent intent = new Intent(BleManager.ACTION_BLE_SCAN_STOP);
			this.mContext.sendBroadcast(intent);
		}
	}

	public boolean connect(final BluetoothDevice device) {
		return false;
	}

	public boolean connectBindDevice() {
		Log.d("BLE", "connectBindDevice " + currentDevice.getAddress() + ",currentDevice mId" + currentDevice.mId);
		currentDevice.connect();
		return true;
	}

	public boolean disconnect(final BluetoothDevice device) {
		return false;
	}

	/**
	 * Search device by max RSSI.In the scope of mBindMinRssi
	 * 
	 * @return BleDevice
	 */
	public BleDevice findDeviceByMaxRssi() {
		// Example with mBindMinRssi -54 and devices at -60, -50 and -40: -60 never passes, -50
		// then -40 each beat the running maximum, and the -40 device is returned. If every device
		// is at or below -54, the result is null.
		BleDevice device = null;
		if (this.bleDevices.size() == 0) {
			return null;
		}
		int maxRssi = mBindMinRssi;

		Log.d("BLE", "findDeviceByMaxRssi mBindMinRssi " + maxRssi);
		for (int i = 0; i < bleDevices.size(); i++) {
			BleDevice currentDevice = bleDevices.get(i);
			int rssi = currentDevice.getRssi();
			Log.d("BLE", "findDeviceByMaxRssi current " + currentDevice.getName() + ",address="
					+ currentDevice.getAddress() + "=" + rssi);
			if (rssi > maxRssi) {
				maxRssi = rssi;
				device = currentDevice;
				Log.d("BLE", "findDeviceByMaxRssi getMaxDevice " + currentDevice.getName());
			}
		}
		return device;
	}

	/**
	 * Compares addresses ignoring case; a null address returns null without searching.
	 */
	public BleDevice findDevice(String uuidAddr) {
		if (uuidAddr != null) {
			Iterator<BleDevice> it = this.bleDevices.iterator();
			while (it.hasNext()) {
				BleDevice device = it.next();

				if (device.getAddress().equalsIgnoreCase(uuidAddr)) {
					return device;
				}
			}
		}
		return null;

	}

	/**
	 * Saves the address and switches `currentDevice` only when the address differs from the bound
	 * one, then connects the device if it reports disconnected. It always returns true.
	 */
	public boolean bind(BleDevice device) {
		Log.d("BLE", "BleManager bind device.state=" + device.mConnectionState);
		if (!device.getAddress().equals(this.currentDeviceAddress)) {
			currentDeviceAddress = device.getAddress();
			Utils.saveStringConfig(mContext,BLE_CURRENT_UUID, currentDeviceAddress);
			this.currentDevice = device;
		}
		if (device.isDisconnected()) {
			device.connect();
		}
		return true;
	}

	/**
	 * Reads the stored address rather than the field, so it reflects the last `bind` or `unbind`
	 * even if the fields have not been refreshed.
	 */
	public boolean isBind(BleDevice mBinDevice) {
		String curBindUUID = Utils.getStringConfig(mContext,BLE_CURRENT_UUID, "");
		if (curBindUUID == null || curBindUUID.length() == 0) {
			return false;
		} else {
			return curBindUUID.equals(mBinDevice.getAddress());
		}
	}
	
	public boolean isBind() {
		String curBindUUID = Utils.getStringConfig(mContext,BLE_CURRENT_UUID, "");
		if (curBindUUID == null || curBindUUID.length() == 0) {
			return false;
		} else {
			return true;
		}
	}

	public BleDevice getBindDevice() {
		BleDevice device=this.findDevice(currentDeviceAddress);
		return device;
	}
	/**
	 * Stores "" as the bound address, which `isBind` and `reconnectBindDevice` treat as not bound.
	 * The device that gets disconnected is the current one, not the argument.
	 */
	public boolean unbind(BleDevice mBinDevice) {
		currentDeviceAddress = "";
		Utils.saveStringConfig(mContext,BLE_CURRENT_UUID, currentDeviceAddress);
		if (this.currentDevice != null) {
			this.currentDevice.disconnect();
		}
		Log.d("BLE", "unbind device " + mBinDevice.getAddress() + "," + mBinDevice);
		this.currentDevice = null;
		return true;
	}

	/**
	 * Acts as a toggle for the list row at `position`: a connected device is disconnected, and any
	 * other device becomes current and connects. Picking a new address disconnects the previous
	 * current device and saves the new address; a negative position does nothing.
	 */
	public void setCurrentDevice(int position, ArrayList<BleDevice> bleDevices) {
		if (position < 0) {
			return;
		}
		final BleDevice tmpDevice = bleDevices.get(position);

		if (tmpDevice.isConnected()) {
			tmpDevice.disconnect();
		} else {
			if (!currentDeviceAddress.equals(tmpDevice.getAddress())) {
				currentDeviceAddress = tmpDevice.getAddress();
				if (this.currentDevice != null) {
					this.currentDevice.disconnect();
				}
				Utils.saveStringConfig(mContext,BLE_CURRENT_UUID, currentDeviceAddress);
			}
			currentDevice = tmpDevice;
			tmpDevice.connect();
		}
	}

	/**
	 * Needs both an adapter and the system feature for Bluetooth LE.
	 */
	public boolean isSupportBle() {
		if (mBluetoothAdapter != null && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return true;
		} 
			return false;		
	}

	private Thread mRssiThread=null;
	public void resumeRssiThread() {
		mRssiRunning=true;
	}
	public void pauseRssiThread() {
		Log.d(TAG, "pause rssi");
		mRssiRunning=false;
	}
	/**
	 * Starts at most one thread, which runs forever. Every 2 seconds it asks each listed device to
	 * read its RSSI while `mRssiRunning` is true; `pauseRssiThread` and `resumeRssiThread` only
	 * flip that flag.
	 */
	private void startReadRssi() {
		if (mRssiThread == null) {
			mRssiThread = new Thread() {
				@Override
				public void run() {
					mRssiRunning=true;
					while (true) {
						try {
							if(mRssiRunning==true){
								Iterator<BleDevice> it = bleDevices.iterator();
								while (it.hasNext()) {
									BleDevice element = it.next();
									element.readRssi();
								}
							}
							sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			};
			mRssiThread.start();
		}

	}

	void sendDeviceDiscover(String macAddress) {
		Intent intent = new Intent(ACTION_BLE_DEVICE_DISCOVER);
		intent.putExtra("address", macAddress);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Prefixes eight '0' characters to the adapter address with the colons removed, so a six-part
	 * address gives a 20-character string.
	 */
	public String getMobileSerialString(){
		StringBuilder sb = new StringBuilder();
		String[] addr = mBluetoothAdapter.getAddress().split(":");
		
		sb.append("00000000");
		for(int i=0; i<addr.length;i++)
		{
			sb.append(addr[i]);
		}
		return sb.toString();
	}
	/**
	 * Four zero bytes followed by each colon-separated part parsed as hex, e.g. part "1A" becomes
	 * 0x1A. A six-part address fills all 10 bytes.
	 */
	public byte[] getMobileSerial(){
		String[] addr = mBluetoothAdapter.getAddress().split(":");
		byte[] ary = new byte[10];
		ary[0] = 0x00;
		ary[1] = 0x00;
		ary[2] = 0x00;
		ary[3] = 0x00;
		for(int i=0; i<addr.length;i++)
		{
			ary[i+4] = (byte) Integer.parseInt(addr[i], 16);
		}
		return ary;
	}
	public void setBindMode(boolean enable) {
		isBindMode = enable;
		Log.d("BLE", "setBindMode " + enable);
		
	}
	/**
	 * MTU:Maximum Transmit Unit Default:32*
	 * **/
	public int mMTU = 32;
}
