// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which no registry serves; the cloud
// backend it talks to cannot be had, so this keeps the data on the device instead:
// <files dir>/avoscloud/<ClassName>.json holds one class's objects (keyed by objectId),
// files/ holds uploaded files, currentUser the logged-in user's id, sms_codes.json the SMS codes sent.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

final class AVStore {
    static final Object LOCK = new Object();
    private static File sDir;
    private static Handler sMain;
    private static long sLastTime;

    static void init(Context context) {
        synchronized (LOCK) {
            sDir = new File(context.getFilesDir(), "avoscloud");
            sDir.mkdirs();
            AVUser.resetCurrentUser();
        }
    }

    static File dir() throws AVException {
        if (sDir == null) {
            throw new AVException(AVException.NOT_INITIALIZED, "AVOSCloud.initialize has not been called");
        }
        return sDir;
    }

    static boolean initialized() {
        return sDir != null;
    }

    /** Callbacks arrive on the main thread, after the call that started them has returned. */
    static void post(Runnable r) {
        synchronized (LOCK) {
            if (sMain == null) {
                sMain = new Handler(Looper.getMainLooper());
            }
        }
        sMain.post(r);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** Hands a save's outcome to its callback, when there is one, on the main thread. */
    static void saved(final SaveCallback callback, final AVException error) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.done(error);
                }
            });
        }
    }

    /** Strictly increasing times, so that createdAt orders objects as they were saved. */
    static Date now() {
        long t = System.currentTimeMillis();
        if (t <= sLastTime) {
            t = sLastTime + 1;
        }
        sLastTime = t;
        return new Date(t);
    }

    static JSONObject readJson(String fileName) throws AVException {
        File f = new File(dir(), fileName);
        if (!f.exists()) {
            return new JSONObject();
        }
        try {
            InputStream in = new FileInputStream(f);
            try {
                byte[] buf = new byte[(int) f.length()];
                int off = 0;
                while (off < buf.length) {
                    int n = in.read(buf, off, buf.length - off);
                    if (n < 0) break;
                    off += n;
                }
                return new JSONObject(new String(buf, 0, off, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            throw new AVException(AVException.STORAGE_ERROR, "cannot read " + f + ": " + e);
        }
    }

    static void writeJson(String fileName, JSONObject json) throws AVException {
        File f = new File(dir(), fileName);
        File tmp = new File(dir(), fileName + ".tmp");
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new AVException(AVException.STORAGE_ERROR, "cannot write " + f + ": " + e);
        }
        if (!tmp.renameTo(f)) {
            throw new AVException(AVException.STORAGE_ERROR, "cannot write " + f);
        }
    }

    static JSONObject table(String className) throws AVException {
        return readJson(className + ".json");
    }

    static void writeTable(String className, JSONObject table) throws AVException {
        writeJson(className + ".json", table);
    }

    static Object toJson(Object value) throws AVException {
        try {
            if (value == null) {
                return JSONObject.NULL;
            } else if (value instanceof AVObject) {
                AVObject o = (AVObject) value;
                if (o.objectId == null) {
                    throw new AVException(AVException.OBJECT_NOT_FOUND, "pointer to an unsaved " + o.className);
                }
                return new JSONObject().put("__type", "Pointer").put("className", o.className).put("objectId", o.objectId);
            } else if (value instanceof Date) {
                return new JSONObject().put("__type", "Date").put("ms", ((Date) value).getTime());
            }
        } catch (JSONException e) {
            throw new AVException(AVException.STORAGE_ERROR, e.toString());
        }
        return JSONObject.wrap(value);
    }

    /** A stored value back as the app sees it; a pointer becomes an object that holds only its id. */
    static Object fromJson(Object json) {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject j = (JSONObject) json;
            if ("Pointer".equals(j.optString("__type"))) {
                AVObject o = create(j.optString("className"));
                o.objectId = j.optString("objectId");
                return o;
            } else if ("Date".equals(j.optString("__type"))) {
                return new Date(j.optLong("ms"));
            }
        }
        return json;
    }

    static AVObject create(String className) {
        return AVUser.CLASS_NAME.equals(className) ? new AVUser() : new AVObject(className);
    }

    /** Builds an object from its stored record; the keys in include get their pointed-to objects loaded. */
    static AVObject load(String className, JSONObject record, Set<String> include) throws AVException {
        AVObject o = create(className);
        o.objectId = record.optString("objectId");
        o.createdAt = new Date(record.optLong("createdAt"));
        o.updatedAt = new Date(record.optLong("updatedAt"));
        JSONObject fields = record.optJSONObject("fields");
        if (fields != null) {
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = fromJson(fields.opt(key));
                if (value instanceof AVObject && include != null && include.contains(key)) {
                    AVObject p = (AVObject) value;
                    JSONObject pRecord = table(p.className).optJSONObject(p.objectId);
                    if (pRecord != null) {
                        value = load(p.className, pRecord, null);
                    }
                }
                o.data.put(key, value);
            }
        }
        return o;
    }
}
