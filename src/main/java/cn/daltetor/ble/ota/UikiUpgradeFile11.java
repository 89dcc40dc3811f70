package cn.daltetor.ble.ota;

import android.util.Log;

import cn.daltetor.comm.Utils;
import cn.daltetor.smartfit.SmartFit;

import com.cymelio.watch.UikiBleProtocol;
import com.cymelio.watch.UikiWatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OTA file laid out as a 16-byte header followed by one fixed-length record per firmware image.
 */
public class UikiUpgradeFile11 extends ComboUpgradeFile {
	public static class UikiUpgradeChunk {
		public byte icType, major, minor;
		public int offset, length;
		/** The record as the file holds it; sent to the watch as the image header. */
		public byte[] record;
	}
	public int exitCode, step;
	public ArrayList<UikiUpgradeChunk> firmwareChunk;
	protected UikiUpgradeChunk currentChunk;
	public String version2;
	/**
	 * Hides the inherited versionCode2, so parseJson fills this field and not OTAUpgradeFile's.
	 */
	public int versionCode2;

	public UikiUpgradeFile11() {
		firmwareChunk = new ArrayList<UikiUpgradeChunk>();
		bleMtu = 22;
		dataMtu = 16;
		isUpgrading = false;
	}		
	public boolean parseJson (String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);

			// "bv" holds version1, "cv" holds version2 and "bf" the download URL.
			String v1 = (String)jsonObject.get("bv");
			if (v1 == null) {
				Log.d("BLE", "no version1");
				return false;
			}
			String[] vcodes1 = v1.split("\\.");
			// A version without exactly one dot is only logged, and parsing continues; a missing or
			// non-numeric part then fails the parse.
			if (vcodes1.length != 2) {
				Log.d("BLE", "no version1 " + v1);
			}
			// Packs "major.minor" into 16 bits with each part masked to a byte: "1.2" gives 0x0102
			// = 258.
			int vcode1 = ((Integer.parseInt(vcodes1[0]) & 0xff) << 8) | (Integer.parseInt(vcodes1[1]) & 0xff);

			String v2 = (String)jsonObject.get("cv");
			if (v2 == null) {
				Log.d("BLE", "no version2");
				return false;
			}
			String[] vcodes2 = v2.split("\\.");
			if (vcodes2.length != 2) {
				Log.d("BLE", "no version2 " + v2);
			}
			int vcode2 = ((Integer.parseInt(vcodes2[0]) & 0xff) << 8) | (Integer.parseInt(vcodes2[1]) & 0xff);
			
			String remoteUrl = (String)jsonObject.get("bf");
			if (remoteUrl == null) {
				Log.d("BLE", "no remoteURL");
				return false;
			}
			// Fields change only after all three values were read, so an early failure keeps the
			// previous values.
			remoteURL = remoteUrl;
			
			version = v1;
			versionCode = vcode1;
			version2 = v2;
			versionCode2 = vcode2;
			return true;
			} catch (JSONException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
				e.printStackTrace();
			}
	    return false;
	}

	/**
	 * The watch's version bytes (firmwareVersion, versionCode1 . versionCode2, versionCode3) packed
	 * as parseJson packs bv and cv; an upgrade is needed when either file version is newer.
	 */
	public boolean isNeedUpgrade() {
		UikiWatch uiki = (UikiWatch)fitDevice;
		int watch1 = ((uiki.firmwareVersion & 0xff) << 8) | (uiki.versionCode1 & 0xff);
		int watch2 = ((uiki.versionCode2 & 0xff) << 8) | (uiki.versionCode3 & 0xff);
		return versionCode > watch1 || versionCode2 > watch2;
	}
	public int parseFile(String file) {
		int retcode = -1;

		Log.d("parseFile", "file=" + file);
		FileInputStream fin = null;
		try {
             File f = new File(file);
	         fin = new FileInputStream(f);
			} catch (Exception e) {				
				return OTA_ERROR_EXCEPTION;
		}

		try {
         	// read header
       		byte[] bytes = new byte[16];
         	fin.read(bytes);
        	Utils.showPacket("ota-header", bytes, bytes.length);
        	
        	// Bytes 0 to 3 are the tag. Byte 4 is the record count, byte 5 the record length and
        	// byte 7 the board type.
        	if (bytes[0] != (byte)0xfe || bytes[1] != (byte)0xef || bytes[2] != (byte)0x01 || bytes[3] != (byte)0x10) {
        		Log.d("BLE", "error ota tag");
             	return OTA_ERROR_FORMAT;
        	}
        	byte firmCount = bytes[4];
        	byte chunkLen = bytes[5], boardType;
			boardType = bytes[7];        			
        	
         	Log.d("BLE", "parse file borad " + boardType + ",recordLen =" + chunkLen + ",firm count " + firmCount);

         	// Cleared so that parsing again replaces the earlier records instead of appending.
         	firmwareChunk.clear();
         	byte[] bytesChunk;
         	for (byte i = 0; i < firmCount; i++) {
            	bytesChunk = new byte[chunkLen];
             	fin.read(bytesChunk);
        		Utils.showPacket("firmware-rec", bytesChunk, bytesChunk.length);
        		UikiUpgradeChunk chunk = new UikiUpgradeChunk();
        		chunk.icType = bytesChunk[0];
        		chunk.major = bytesChunk[1];
        		chunk.minor = bytesChunk[2];
        		// Little-endian 32-bit values at record bytes 4 to 7 and 8 to 11: 00 10 00 00
        		// gives 4096. A record under 12 bytes returns OTA_ERROR_EXCEPTION.
        		chunk.offset = (bytesChunk[4] &0xff) | ((bytesChunk[5] & 0xff) << 8) | ((bytesChunk[6] & 0xff) << 16) |((bytesChunk[7] & 0xff) << 24);
        		chunk.length = (bytesChunk[8] &0xff) | ((bytesChunk[9] & 0xff) << 8) | ((bytesChunk[10] & 0xff) << 16) |((bytesChunk[11] & 0xff) << 24);
        		chunk.record = bytesChunk;
        		firmwareChunk.add(chunk);

                 Log.d("BLE", "firmware chunk icType " + chunk.icType + ",major " + chunk.major + ",minor " + chunk.minor + ",offset "+ chunk.offset + ",lenght " + chunk.length);
         		// Set inside the loop, so a count of zero returns 0 but leaves these fields
         		// unchanged.
         		firmwareCount = firmCount;
				step = 0;
         		this.boardType = boardType;
         		localPath = file;
         	}
         	fin.close();
         	retcode = 0;
			} catch (Exception e) {
				retcode = OTA_ERROR_EXCEPTION;
			}
		return retcode;
	}
    
    /**
     * Counts signals for logging only.
     */
    private int count = 0;
    
	public ReentrantLock reentrantLock = new ReentrantLock();
	public Condition sendCondition = reentrantLock.newCondition();
	public boolean isUpgrading;

    
	/** Milliseconds to wait for the watch's answer to one frame. */
	public static final int WAIT_TIME = 3000;

	/**
	 * Sends the parsed file: the request, then per image its record as header and its data in
	 * dataMtu-byte packages (LE32 package index first), then the end and the reboot. Each frame
	 * waits for the watch's answer (setExitCode / setUpgradeResult); no answer is a failure.
	 * Returns 0 on success, -1 on failure.
	 */
	public int upgradeThreadHandler(UikiWatch uiki) {
		isUpgrading = true;
		state = OTA_STATE_REQUEST_UPGRADE;
		notifyUpgrade("uiki.ota.request_upgrade", null, 0);
		if (!sendAndWait(2, null) || exitCode != 1) {
			isUpgrading = false;
			notifyUpgrade("uiki.ota.request_upgrade.fail", null, 0);
			return -1;
		}
		state = OTA_STATE_UPGRADING;
		int total = 0, sent = 0;
		for (UikiUpgradeChunk chunk : firmwareChunk) {
			total += (chunk.length + dataMtu - 1) / dataMtu;
		}
		notifyUpgrade("uiki.ota.upgrade.count", "datacount", total);
		try {
			RandomAccessFile file = new RandomAccessFile(localPath, "r");
			try {
				for (int i = 0; i < firmwareChunk.size(); i++) {
					currentChunk = firmwareChunk.get(i);
					notifyUpgrade("uiki.ota.upgrade.start", "stage", i);
					if (!sendAndWait(3, currentChunk.record) || exitCode != 1) {
						return upgradeFail();
					}
					for (int index = 0; index * dataMtu < currentChunk.length; index++) {
						int len = Math.min(dataMtu, currentChunk.length - index * dataMtu);
						byte[] bin = new byte[4 + len];
						bin[0] = (byte) index; bin[1] = (byte) (index >> 8);
						bin[2] = (byte) (index >> 16); bin[3] = (byte) (index >> 24);
						file.seek(currentChunk.offset + index * dataMtu);
						file.readFully(bin, 4, len);
						if (!sendAndWait(4, bin) || exitCode != 1) {
							return upgradeFail();
						}
						notifyUpgrade("uiki.ota.upgrade.sendcount", "datacount", ++sent);
					}
				}
			} finally {
				file.close();
			}
		} catch (Exception e) {
			Log.d("BLE", "upgrade file " + e);
			return upgradeFail();
		}
		if (!sendAndWait(5, null) || (exitCode != OTA_UPGRADE_SUCCESS && exitCode != OTA_UPGRADE_SUCCESS_AND_REBOOT)) {
			return upgradeFail();
		}
		notifyUpgrade("uiki.ota.upgrade.success", null, 0);
		if (exitCode == OTA_UPGRADE_SUCCESS_AND_REBOOT || (sendAndWait(6, null) && exitCode == OTA_UPGRADE_SUCCESS_AND_REBOOT)) {
			notifyUpgrade("uiki.ota.upgrade.reboot.success", null, 0);
		}
		return 0;
	}

	private int upgradeFail() {
		isUpgrading = false;
		state = OTA_STATE_UPGRADE_COMPLETE;
		notifyUpgrade("uiki.ota.upgrade.fail", null, 0);
		return -1;
	}

	/**
	 * The lock is held from before the send until the wait, so an answer cannot signal before
	 * anyone waits (await gives the lock up while it waits).
	 */
	private boolean sendAndWait(int what, byte[] data) {
		reentrantLock.lock();
		try {
			exitCode = -2;
			return sendUpgradeFrame(what, data) && waitSignalWithTimeout(WAIT_TIME);
		} finally {
			reentrantLock.unlock();
		}
	}

	/**
	 * Sends one upgrade frame to the classic watch: 2 request, 3 header (the current record), 4 package
	 * data, 5 end, 6 reboot.
	 */
	protected boolean sendUpgradeFrame(int what, byte[] data) {
		UikiWatch uiki = (UikiWatch) fitDevice;
		switch (what) {
			case 2: return uiki.requestUpgrade();
			case 3: return uiki.startUpgrade(data);
			case 4: return uiki.sendBuffer(UikiBleProtocol.buildCommand(uiki, UikiBleProtocol.COMMAND_UPGRADE, UikiBleProtocol.COMMAND_UPGRADE_SEND_DATA, data));
			case 5: return uiki.stopUpgrade(new byte[]{2});
			default: return uiki.stopUpgrade(new byte[]{5});
		}
	}

	/** Tells the screen how the upgrade goes; the classic watch has no screen listening. */
	protected void notifyUpgrade(String action, String key, int value) {
		Log.d("BLE", action + " " + value);
	}

	/**
	 * Stores the exit reason, then wakes a thread blocked in a wait method.
	 */
	public void stopWait(int exitCode) {
		this.exitCode = exitCode;		
		setSignal();
	}

	/**
	 * The watch's answer to upgrade subcommand step (2 request, 3 query state, 4 send data).
	 */
	public void setExitCode(int exitCode, int step) {
		this.step = step;
		stopWait(exitCode);
	}

	/**
	 * The final OTA_UPGRADE_* result ends the upgrade; it is kept in exitCode, where it cannot
	 * clash with the exit codes -2 to 1.
	 */
	public void setUpgradeResult(int result) {
		isUpgrading = false;
		state = OTA_STATE_UPGRADE_COMPLETE;
		stopWait(result);
	}
	
	public boolean startUpgrade(SmartFit fitDevice) {
		this.fitDevice = fitDevice;

    	// Returns true as soon as the thread starts, not when the upgrade ends.
    	Thread upgradeThread = new Thread() {
    		  public void run() {
    			  upgradeThreadHandler((UikiWatch)fitDevice);
    		  }
    	};

        upgradeThread.start();
		return true;
	}
    /**
     * Time is in milliseconds. An interrupt or other exception leaves the result true.
     */
    public boolean waitSignalWithTimeout(int time) {
    	boolean signaled = true;
    	try
		{
			Log.d("wei", "setWaitLimitTime");

    		reentrantLock.lock();
	    	signaled = sendCondition.await(time, TimeUnit.MILLISECONDS);
    	}
		catch(Exception e)
		{

		}
    	
    	reentrantLock.unlock();
    	return signaled; // 如何true是激发的，false是超时的
    }
		
    public void waitSignal() {
    	try
		{
			Log.d("wei", "setWait");

    		reentrantLock.lock();
    		sendCondition.await();
    	}
		catch(Exception e)
		{
				
		}
    	reentrantLock.unlock();

    }
    
    /**
     * Wakes one waiter. A signal sent while nobody waits is lost.
     */
    public void setSignal() {
    	try
    	{
			count++;
			Log.d("wei", "setSingal:" + count);

			reentrantLock.lock();
			sendCondition.signal();
    	}
    	catch(Exception e)
		{
    	}
    	reentrantLock.unlock();
    }
}
