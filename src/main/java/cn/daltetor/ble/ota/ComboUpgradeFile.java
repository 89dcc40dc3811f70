package cn.daltetor.ble.ota;

/*
 * ota upgrade file, may be combo with other bin files
 */
public class ComboUpgradeFile extends OTAUpgradeFile {
	/**
	 * Number of firmware images listed in the file header.
	 */
	public int firmwareCount;

}
