// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which no registry serves; the cloud
// backend it talks to cannot be had, so objects are saved on the device instead (see AVStore).
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AVObject {
    final String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> data = new HashMap<String, Object>();
    /** Keys put since the last save; only these are written, as the service takes only changes. */
    private final Set<String> changed = new HashSet<String>();
    /** Counter changes not yet saved: applied to the stored value at save, not to a local copy. */
    private final Map<String, Long> increments = new HashMap<String, Long>();

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        changed.add(key);
        increments.remove(key);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, Number amount) {
        Long pending = increments.get(key);
        increments.put(key, (pending == null ? 0L : pending) + amount.longValue());
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * The save runs right here on the calling thread, and only the callback is posted to the main
     * thread. The SDK instead does the work on a background thread, so here a slow disk blocks the
     * caller.
     */
    public void saveInBackground(SaveCallback callback) {
        AVException error = null;
        try {
            save();
        } catch (AVException e) {
            error = e;
        }
        AVStore.saved(callback, error);
    }

    void save() throws AVException {
        synchronized (AVStore.LOCK) {
            JSONObject table = AVStore.table(className);
            JSONObject record = objectId == null ? null : table.optJSONObject(objectId);
            try {
                if (record == null) {
                    if (objectId == null) {
                        objectId = AVStore.newId();
                    }
                    createdAt = AVStore.now();
                    record = new JSONObject().put("objectId", objectId)
                            .put("createdAt", createdAt.getTime()).put("fields", new JSONObject());
                }
                JSONObject fields = record.getJSONObject("fields");
                for (String key : changed) {
                    fields.put(key, AVStore.toJson(data.get(key)));
                }
                for (Map.Entry<String, Long> e : increments.entrySet()) {
                    Object stored = fields.opt(e.getKey());
                    Object sum;
                    if (stored instanceof Number && !(stored instanceof Double || stored instanceof Float)) {
                        long n = ((Number) stored).longValue() + e.getValue();
                        sum = n == (int) n ? (Object) (int) n : (Object) n;
                    } else if (stored instanceof Number) {
                        sum = ((Number) stored).doubleValue() + e.getValue();
                    } else {
                        sum = e.getValue().intValue();
                    }
                    fields.put(e.getKey(), sum);
                    data.put(e.getKey(), sum);
                }
                beforeSave(table, record);
                updatedAt = AVStore.now();
                record.put("updatedAt", updatedAt.getTime());
                table.put(objectId, record);
            } catch (JSONException e) {
                throw new AVException(AVException.STORAGE_ERROR, e.toString());
            }
            AVStore.writeTable(className, table);
            increments.clear();
            changed.clear();
        }
    }

    /** For subclasses that keep more than the fields in the record (the user's password). */
    void beforeSave(JSONObject table, JSONObject record) throws AVException, JSONException {
    }

    /**
     * The record is removed on the calling thread before the callback is posted, unlike the SDK,
     * which deletes on a background thread.
     */
    public void deleteInBackground(DeleteCallback callback) {
        AVException error = null;
        try {
            delete();
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }

    public void delete() throws AVException {
        synchronized (AVStore.LOCK) {
            JSONObject table = AVStore.table(className);
            if (objectId == null || table.remove(objectId) == null) {
                throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
            }
            AVStore.writeTable(className, table);
        }
    }
}
