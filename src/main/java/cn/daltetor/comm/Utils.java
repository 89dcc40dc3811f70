/*
 * Keeps string settings in the private "config" SharedPreferences file and writes packet dumps to
 * the log under the "BLE" tag.
 */
package cn.daltetor.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Utils {

    private static final String CONFIG = "config";

    public static String getStringConfig(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void saveStringConfig(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        // commit writes to disk before it returns, so a getStringConfig call straight after sees
        // the new value.
        sp.edit().putString(key, value).commit();
    }

    /**
     * Logs the first len bytes of a packet in hex under the tag.
     */
    public static void showPacket(String tag, byte[] data, int len) {
        Log.d("BLE", tag + "[" + len + "]: " + StringUtils.toHex(data, len));
    }
}
