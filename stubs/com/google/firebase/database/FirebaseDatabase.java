// Stand-in for the Firebase Realtime Database, whose server can't be had here: one in-memory tree
// for this process that really stores and reads, and calls its listeners on the main thread after
// the call that changed it returns, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Gson GSON = new Gson();

    /**
     * Data lives only in this process and is lost when it ends; nothing is synced or persisted.
     */
    private final Map<String, Object> root = new TreeMap<>();
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();
    private long lastKey;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized String newKey() {
        lastKey = Math.max(lastKey + 1, System.currentTimeMillis() * 1000);
        return "-" + Long.toString(lastKey, 36);
    }

    synchronized Object read(String path) {
        return plain(GSON.toJsonTree(at(root, path)));
    }

    static Object at(Object node, String path) {
        for (String key : split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        String[] keys = split(path);
        Object stored = plain(GSON.toJsonTree(value));
        if (keys.length == 0) {
            root.clear();
            if (stored instanceof Map) root.putAll((Map<String, Object>) stored);
            return;
        }
        ArrayList<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            parents.add(node);
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (stored == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], stored);
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(keys[i]);
            node = parents.get(i);
        }
    }

    synchronized void listen(ValueEventListener listener, String path) {
        // A listener added at a second place moves there instead of listening at both, unlike
        // Firebase.
        listeners.put(listener, path);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fires every overlapping listener even when the data did not change, unlike Firebase, which
     * raises no event for an unchanged value.
     */
    synchronized void changed(String path) {
        for (Map.Entry<ValueEventListener, String> entry : listeners.entrySet()) {
            String other = entry.getValue();
            if (other.isEmpty() || path.isEmpty() || other.equals(path)
                    || other.startsWith(path + "/") || path.startsWith(other + "/")) {
                deliver(entry.getKey(), other);
            }
        }
    }

    void deliver(final ValueEventListener listener, final String path) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(new DatabaseReference(FirebaseDatabase.this, path), read(path)));
            }
        });
    }

    static <T> T convert(Object value, Class<T> type) {
        return GSON.fromJson(GSON.toJsonTree(value), type);
    }

    static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    private static Object plain(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object value = plain(entry.getValue());
                if (value != null) map.put(entry.getKey(), value);
            }
            return map.isEmpty() ? null : map;
        }
        // Arrays and lists come out null here and are not stored, unlike Firebase, which saves a
        // list as children keyed 0, 1, 2.
        if (!element.isJsonPrimitive()) return null;
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isString()) return primitive.getAsString();
        double number = primitive.getAsDouble();
        return number == Math.rint(number) ? (Object) (long) number : number;
    }
}
