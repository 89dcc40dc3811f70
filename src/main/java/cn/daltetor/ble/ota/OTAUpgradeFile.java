/*
 * Holds the description of an OTA firmware file and its upgrade progress. It defines error codes,
 * progress states and final result codes. Its fields are filled from a JSON description and from
 * the binary file. Every method here is a placeholder that does nothing or returns failure.
 */
package cn.daltetor.ble.ota;

import cn.daltetor.smartfit.SmartFit;

/*
 * ota upgrade file
 */
public class OTAUpgradeFile {
	/**
	 * Negative, so they are distinct from every state and result value below.
	 */
	public static final int OTA_ERROR_FORMAT = -1;
	public static final int OTA_ERROR_TO_SHORT = -2;
	public static final int OTA_ERROR_STATE = -3;
	public static final int OTA_ERROR_EXCEPTION = -4;		// like file no found

	public static final int OTA_STATE_IDLE = 0;
	public static final int OTA_STATE_DOWNLOAD = 1;
	public static final int OTA_STATE_PARSE_BIN = 2;
	public static final int OTA_STATE_REQUEST_UPGRADE = 3;
	public static final int OTA_STATE_UPGRADING= 4;
	public static final int OTA_STATE_UPGRADE_COMPLETE= 5;	
	
	/**
	 * These share the values 3 to 5 with OTA_STATE_REQUEST_UPGRADE through
	 * OTA_STATE_UPGRADE_COMPLETE, so read a value knowing which field it came from.
	 */
	public static final int OTA_UPGRADE_FAILURE = 3;
	public static final int OTA_UPGRADE_SUCCESS = 4;
	public static final int OTA_UPGRADE_SUCCESS_AND_REBOOT = 5;

	public int state;	// download, parse bin file, upgrade success/failre
	// json describe parameter
	public String remoteURL, version;
	public int dataSize, dataCrc, headerLen, versionCode;	// version1 code
	public int versionCode1, versionCode2, versionCode3;
	public int dataMtu;

	// file type
	public byte boardType;		

	// bin file parameter
	public int bleMtu;

	public String localPath;
	public SmartFit fitDevice;


	public boolean  isNeedUpgrade() {
		return false;
	}

	/**
	 * Always reports a format error here.
	 */
	public int parseFile(String file) {
		return OTA_ERROR_FORMAT;
	}
	

	public boolean isStandFileName(String fileName) {
		return false;
	}
	public boolean parseJson (String content) {
		return false;
	}

	public boolean isNewVer(OTAUpgradeFile file) {
		return false;
	}

	/**
	 * Starts nothing and reports failure here.
	 */
	public boolean startUpgrade(SmartFit fitDevice) {
		return false;
	}

	public void stopWait(int state) {
	}

	public void setExitCode(int exitCode, int step) {
	}
	public void setUpgradeResult(int result) {
		
	}

}
