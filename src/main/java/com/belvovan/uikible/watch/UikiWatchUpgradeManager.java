package com.belvovan.uikible.watch;

import android.content.Context;
import android.content.Intent;

import cn.daltetor.ble.ota.UikiUpgradeFile11;

import com.belvovan.uikible.ble.utils.WatchCmds;

/**
 * Firmware upgrade of a classic UIKI watch (watch value 0): the file is read as UikiUpgradeFile11
 * reads it and sent with the WatchCmds frames (start 8,2,1, image headers 8,3,x by image type,
 * packages 8,4, end 8,2,2, reboot 8,2,5); how it goes is broadcast as "uiki.ota.*".
 */
public class UikiWatchUpgradeManager extends UikiUpgradeFile11 {
    protected Context mContext;
    protected UikiWatch uikiWatch;

    public UikiWatchUpgradeManager(Context context) {
        mContext = context;
    }

    /** Starts the upgrade thread; the watch passes its upgrade answers to this manager. */
    public boolean startUpgradeUiki(UikiWatch watch) {
        uikiWatch = watch;
        watch.upgradeFile = this;
        new Thread() {
            public void run() {
                upgradeThreadHandler(null);
            }
        }.start();
        return true;
    }

    @Override
    protected boolean sendUpgradeFrame(int what, byte[] data) {
        switch (what) {
            case 2: return uikiWatch.writeCommand(WatchCmds.getCMD_updateStart());
            case 3: return uikiWatch.writeCommand(currentHeader());
            case 4: return uikiWatch.writeCommand(WatchCmds.getCMD_setImagePackage(data));
            case 5: return uikiWatch.writeCommand(WatchCmds.getCMD_updateEnd());
            default: return uikiWatch.writeCommand(WatchCmds.getCMD_updateReboot());
        }
    }

    /** Image type 2 is the Ambiq image, 3 the bootloader, any other the BLE image. */
    private byte[] currentHeader() {
        UikiUpgradeChunk chunk = currentChunk;
        if (chunk.icType == 2) {
            return WatchCmds.getCMD_setImageHeaderAmbiq(chunk.record);
        } else if (chunk.icType == 3) {
            return WatchCmds.getCMD_setImageHeaderBootload(chunk.record);
        }
        return WatchCmds.getCMD_setImageHeaderBLE(chunk.record);
    }

    @Override
    protected void notifyUpgrade(String action, String key, int value) {
        Intent intent = new Intent(action);
        if (key != null) {
            intent.putExtra(key, value);
        }
        mContext.sendBroadcast(intent);
    }
}
