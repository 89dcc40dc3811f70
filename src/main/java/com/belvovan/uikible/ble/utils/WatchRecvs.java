/*
 * Logs each received byte buffer at debug level under a fixed tag, formatting the bytes as a
 * bracketed list of signed decimal values.
 */
package com.belvovan.uikible.ble.utils;

import android.util.Log;

import java.util.Arrays;

public class WatchRecvs  {
    private static final String TAG = "WatchRecvs" ;
    public static void recvData(byte[] recvBuffer){
        Log.d(TAG, "recv:" + Arrays.toString(recvBuffer));
    }
}
