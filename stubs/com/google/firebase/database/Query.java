package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's query (see FirebaseDatabase): children ordered by key
 * or by a child's value, optionally only those equal to a value; the snapshot reaches the
 * listener later, on the main thread.
 */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderChild;
    private final boolean orderByKey;
    private final String equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderChild, boolean orderByKey, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderChild = orderChild;
        this.orderByKey = orderByKey;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, false, equalTo);
    }

    public Query orderByKey() {
        return new Query(database, path, null, true, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderChild, orderByKey, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), select());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Object select() {
        Object value = database.read(path);
        if (!(value instanceof Map) || (orderChild == null && !orderByKey)) {
            return value;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) value).entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int byValue = orderByKey ? 0 : compareValues(orderValue(a), orderValue(b));
                // Ties, and every orderByKey comparison, fall back to plain string order of the
                // keys here, whereas Firebase puts keys that parse as 32-bit integers first, in
                // numeric order.
                return byValue != 0 ? byValue : a.getKey().compareTo(b.getKey());
            }
        });
        Map<String, Object> selected = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            if (equalTo == null || equalTo.equals(orderByKey ? entry.getKey() : orderValue(entry))) {
                selected.put(entry.getKey(), entry.getValue());
            }
        }
        return selected.isEmpty() ? null : selected;
    }

    private Object orderValue(Map.Entry<String, Object> entry) {
        // Here orderChild is looked up as one direct key, whereas Firebase follows a child path
        // such as a/b into nested children.
        return entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get(orderChild) : null;
    }

    /**
     * The server's order: missing values, false, true, numbers, strings, then objects.
     */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || a == null || a instanceof Boolean || a instanceof Map) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((String) a).compareTo((String) b);
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
