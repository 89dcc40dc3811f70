package cn.daltetor.comm;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class StringUtils {

    /**
     * The first len bytes as upper-case hex, two digits each: {0x0a, 0xff} gives "0AFF".
     */
    public static String toHex(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * Puts every key of the object into the map with its value's string form.
     */
    public static void JsonObject2HashMap(JSONObject jsonObject, HashMap<String, Object> map) throws JSONException {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.get(key).toString());
        }
    }
}
