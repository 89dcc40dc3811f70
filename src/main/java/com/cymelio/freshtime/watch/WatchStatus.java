package com.cymelio.freshtime.watch;

import com.belvovan.uikible.watch.UikiWatchManager;
import com.belvovan.uikidata.datamanager.FitManagerFactory;

/**
 * The bound watch's state for the Health tab's watch button.
 */
public class WatchStatus {

    /** 0 no watch bound, 1 bound but not connected, 2 connected; from the watch manager. */
    public static int checkBindStatus() {
        UikiWatchManager manager = FitManagerFactory.defaultFitManager();
        if (!manager.isBind()) {
            return 0;
        }
        return manager.getCurrentUikiDevice().isActive() ? 2 : 1;
    }
}
