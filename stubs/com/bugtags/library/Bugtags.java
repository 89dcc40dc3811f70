// Stand-in for the Bugtags crash-reporting SDK (com.bugtags.library), which no registry serves:
// no reporting service behind it; start only records that reporting was asked for, in the log.
package com.bugtags.library;

import android.app.Application;
import android.util.Log;

public class Bugtags {
    public static void start(String appKey, Application application, int invokeEvent) {
        Log.i("Bugtags", "crash reporting not available (stand-in), invoke event " + invokeEvent);
    }
}
