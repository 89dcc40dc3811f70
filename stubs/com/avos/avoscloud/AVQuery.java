// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which no registry serves; the cloud
// backend it talks to cannot be had, so queries run over the objects kept on the device (see AVStore).
package com.avos.avoscloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AVQuery<T extends AVObject> {
    private static final int EQUAL = 0, GREATER = 1, LESS = -1;

    private String className;
    private final Set<String> include = new HashSet<String>();
    private final List<Object[]> conditions = new ArrayList<Object[]>();
    private String orderDescending;
    /**
     * -1 means no limit, so a query without setLimit returns every match, unlike the service,
     * which returns at most 100 objects by default.
     */
    private int limit = -1;

    public AVQuery() {
    }

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> include(String key) {
        include.add(key);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderDescending = key;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        conditions.add(new Object[]{key, GREATER, value});
        return this;
    }

    public AVQuery<T> whereLessThan(String key, Object value) {
        conditions.add(new Object[]{key, LESS, value});
        return this;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, EQUAL, value});
        return this;
    }

    /** Objects that match every one of the queries, which must be on one class. */
    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        AVQuery<T> q = new AVQuery<T>(queries.get(0).className);
        for (AVQuery<T> each : queries) {
            q.conditions.addAll(each.conditions);
            q.include.addAll(each.include);
        }
        return q;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        List<T> result = new ArrayList<T>();
        synchronized (AVStore.LOCK) {
            JSONObject table = AVStore.table(className);
            Iterator<String> ids = table.keys();
            while (ids.hasNext()) {
                AVObject o = AVStore.load(className, table.optJSONObject(ids.next()), include);
                if (matches(o)) {
                    result.add((T) o);
                }
            }
        }
        if (orderDescending != null) {
            final String key = orderDescending;
            Collections.sort(result, new Comparator<T>() {
                @Override
                public int compare(T a, T b) {
                    return -compareValues(value(a, key), value(b, key));
                }
            });
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<T>(result.subList(0, limit));
        }
        return result;
    }

    /**
     * The query runs on the calling thread and only the callback is posted to the main thread,
     * unlike the SDK, which queries on a background thread.
     */
    public void findInBackground(final FindCallback<T> callback) {
        List<T> found = null;
        AVException error = null;
        try {
            found = find();
        } catch (AVException e) {
            error = e;
        }
        final List<T> list = found;
        final AVException result = error;
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(list, result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void getInBackground(String objectId, final GetCallback<T> callback) {
        T found = null;
        AVException error = null;
        try {
            synchronized (AVStore.LOCK) {
                JSONObject record = objectId == null ? null : AVStore.table(className).optJSONObject(objectId);
                if (record == null) {
                    throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
                }
                found = (T) AVStore.load(className, record, include);
            }
        } catch (AVException e) {
            error = e;
        }
        final T object = found;
        final AVException result = error;
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(object, result);
            }
        });
    }

    private boolean matches(AVObject o) {
        for (Object[] c : conditions) {
            Object v = value(o, (String) c[0]);
            int op = (Integer) c[1];
            Object want = c[2];
            if (op == EQUAL) {
                if (v == null || want == null ? v != want : compareValues(v, want) != 0) {
                    return false;
                }
            } else if (v == null || want == null || Integer.signum(compareValues(v, want)) != op) {
                return false;
            }
        }
        return true;
    }

    private static Object value(AVObject o, String key) {
        if ("createdAt".equals(key)) return o.createdAt;
        if ("updatedAt".equals(key)) return o.updatedAt;
        if ("objectId".equals(key)) return o.objectId;
        return o.get(key);
    }

    /** Numbers by value, dates by time, objects by id, the rest by their text. */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof AVObject) a = ((AVObject) a).objectId;
        if (b instanceof AVObject) b = ((AVObject) b).objectId;
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
