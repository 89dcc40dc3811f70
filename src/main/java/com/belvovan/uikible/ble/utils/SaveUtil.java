/*
 * Stores the bound watch's three values in a private preferences file and reads them back. Saving
 * writes all three keys at once. Reading always returns a map holding every key, and clearing
 * removes every entry.
 */
package com.belvovan.uikible.ble.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the bound watch's "address", "name" and "msd" in shared preferences. Unbound, every value
 * reads as "".
 */
public class SaveUtil {
    private static final String PREFS = "uikible_device";
    /**
     * Only these keys are saved and read; other entries in the map are ignored.
     */
    private static final String[] KEYS = {"address", "name", "msd"};

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveDevicesInfo(Context context, HashMap<String, String> data) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : KEYS) {
            // A key missing from the map puts null, which removes that key, so it later reads as
            // "".
            editor.putString(key, data.get(key));
        }
        // commit writes synchronously, so the values are stored when this returns.
        editor.commit();
    }

    public static boolean isExistDeviceInfo(Context context) {
        // Only the name decides: an address saved without a name still reads as not bound.
        return !prefs(context).getString("name", "").equals("");
    }

    public static void clearDeviceInfo(Context context) {
        prefs(context).edit().clear().commit();
    }

    public static HashMap<String, String> getDevicesInfo(Context context) {
        SharedPreferences sp = prefs(context);
        HashMap<String, String> data = new HashMap<String, String>();
        for (String key : KEYS) {
            String value = sp.getString(key, "");
            // Each key is present in the result, with "" standing for an absent value.
            data.put(key, value == null ? "" : value);
        }
        return data;
    }
}
