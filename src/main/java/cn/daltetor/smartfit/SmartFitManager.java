package cn.daltetor.smartfit;

import android.content.Context;

import cn.daltetor.ble.BleManager;
import cn.daltetor.comm.Utils;

/**
 * The BleManager of fitness devices. The watch's step counter is added to baseSteps; the last
 * raw count the watch reported is kept in the string config under REAL_STEP.
 */
public class SmartFitManager extends BleManager {
	public static final String REAL_STEP = "smartfit_real_step";

	public int baseSteps;

	public SmartFitManager(Context context) {
		super(context);
	}

	public void saveRealStep(int steps) {
		Utils.saveStringConfig(mContext, REAL_STEP, String.valueOf(steps));
	}

	public SmartFit currentSmartFit() {
		return (SmartFit) currentDevice;
	}
}
