package cn.daltetor.fitdata.fituser;

import android.content.Context;
import android.content.SharedPreferences;

import com.avos.avoscloud.AVUser;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's properties (stepsTarget, sleepTarget, realSteps, weight, height, age,
 * gender, nickName, objectId, SmartFitKeyEnableCallAlarm, ...). The set* calls change the values
 * held in memory; save() writes them to the app's SharedPreferences, from which a new FitUser
 * reads them back.
 */
public class FitUser {

    private static final String PREFS_NAME = "fituser";

    /**
     * The user that the app works with: the last one constructed.
     */
    public static FitUser currentFitUser;

    /**
     * The logged-in cloud user (an AVUser): the cloud SDK's current user when the app starts, then
     * the one each login gives; null while nobody is logged in.
     */
    public static Object exUserInfo;

    private SharedPreferences sp;
    private HashMap<String, String> properties = new HashMap<String, String>();

    public FitUser(Context context) {
        sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            properties.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        currentFitUser = this;
        exUserInfo = AVUser.getCurrentUser();
    }

    /**
     * Gives the targets that have none their defaults: 8000 steps and 8 hours (28800 s) of sleep.
     */
    public void init() {
        if (!properties.containsKey("stepsTarget")) {
            setIntProperty("stepsTarget", 8000);
        }
        if (!properties.containsKey("sleepTarget")) {
            setIntProperty("sleepTarget", 28800);
        }
    }

    /**
     * Writes every property to the SharedPreferences.
     */
    public void save() {
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    /**
     * 0 when the key is missing or does not hold a number.
     */
    public int getIntPerperty(String key) {
        try {
            return Integer.parseInt(getStringPerperty(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "" when the key is missing.
     */
    public String getStringPerperty(String key) {
        String value = properties.get(key);
        return value == null ? "" : value;
    }

    public void setIntProperty(String key, int value) {
        properties.put(key, String.valueOf(value));
    }

    public void setStringProperty(String key, String value) {
        properties.put(key, value);
    }

    /**
     * Sets the property on this user and, when one is logged in, on the cloud user too.
     */
    public void setPutAVUserValue(String key, Object value) {
        properties.put(key, String.valueOf(value));
        if (exUserInfo != null) {
            AVUser user = (AVUser) exUserInfo;
            user.put(key, value);
            user.saveInBackground();
        }
    }

    /**
     * Takes the cloud user's profile (nickName, HeadImage, objectId, weight, height, age, gender,
     * sleepTarget) into the properties and saves them. A missing nickName or HeadImage becomes "";
     * a missing number keeps the local value.
     */
    public void setAVUserInfo(AVUser user) {
        properties.put("objectId", user.getObjectId());
        for (String key : new String[]{"nickName", "HeadImage"}) {
            Object value = user.get(key);
            properties.put(key, value == null ? "" : String.valueOf(value));
        }
        for (String key : new String[]{"weight", "height", "age", "gender", "sleepTarget"}) {
            Object value = user.get(key);
            if (value != null) {
                properties.put(key, String.valueOf(value));
            }
        }
        save();
    }
}
