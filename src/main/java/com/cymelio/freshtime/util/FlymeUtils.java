/*
 * Returns true when Build has a public hasSmartBar method; getMethod throws rather than returning
 * null when it is missing, so the catch yields false.
 */
package com.cymelio.freshtime.util;

import android.os.Build;

import java.lang.reflect.Method;

public class FlymeUtils {

    // Flyme builds expose Build.hasSmartBar()
    public static boolean isFlyme() {
        try {
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }
    }
}
