/*
 * Static logging methods for each level from verbose to wtf, taking a tag, a message and sometimes
 * a throwable; every method body is empty, so calls produce no output.
 */
package com.belvovan.uikible.ble.utils;

public class DebugLogger {
    public static void v(String TAG, String msg) {
    }

    public static void d(String TAG, String msg) {
    }

    public static void i(String TAG, String msg) {
    }

    public static void w(String TAG, String msg) {
    }

    public static void e(String TAG, String msg) {
    }

    public static void e(String TAG, String msg, Throwable throwable) {
    }

    public static void wtf(String TAG, String msg) {
    }

    public static void wtf(String TAG, String msg, Throwable throwable) {
    }
}
