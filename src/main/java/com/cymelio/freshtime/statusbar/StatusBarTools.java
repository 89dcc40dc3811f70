/*
 * Status-bar helpers whose two methods each return true to the caller.
 */
package com.cymelio.freshtime.statusbar;

import android.os.Build;

/**
 * 状态栏的有关操作
 *
 */

public class StatusBarTools {

    public static boolean setStatusBar() {

        return true;
    }

    public boolean checkVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        return true;
    }

}
