package com.belvovan.uikible.watch;

import android.content.Context;

import com.belvovan.uikible.ble.utils.WatchCmds;

/**
 * Firmware upgrade of a Pop watch (watch values 1 and 2): as the classic one, but started with
 * 4,3,2, each image header is 4,1,x with the image's record and the end is 4,3,3. The Pop watch
 * has no reboot frame: it reboots by itself when it answers the end with 5.
 */
public class UikiWatchPopUpgradeManager extends UikiWatchUpgradeManager {

    public UikiWatchPopUpgradeManager(Context context) {
        super(context);
    }

    public int parseFilePop(String file) {
        return parseFile(file);
    }

    public boolean startUpgradeUikiPop(UikiWatch watch) {
        return startUpgradeUiki(watch);
    }

    @Override
    protected boolean sendUpgradeFrame(int what, byte[] data) {
        switch (what) {
            case 2: return uikiWatch.writeCommand(WatchCmds.getCMD_updateStartPop());
            case 3: return uikiWatch.writeCommand(WatchCmds.getCMD_setImageHeader(firmwareChunk.indexOf(currentChunk), data));
            case 5: return uikiWatch.writeCommand(WatchCmds.getCMD_updateStopPop());
            case 6: return false;
            default: return super.sendUpgradeFrame(what, data);
        }
    }
}
