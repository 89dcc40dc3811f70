package cn.daltetor.fitdata.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings (mostly JSON) kept between runs under a key, in the app's SharedPreferences.
 */
public class CacheManager {

    private static final String PREFS_NAME = "cache";

    private SharedPreferences sp;

    public CacheManager(Context context) {
        sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setStringToCache(String value, String key) {
        sp.edit().putString(key, value).commit();
    }

    /**
     * "" when nothing is kept under the key.
     */
    public String getStringFromCache(String key) {
        return sp.getString(key, "");
    }

    public boolean hasCache(String key) {
        return sp.contains(key);
    }
}
