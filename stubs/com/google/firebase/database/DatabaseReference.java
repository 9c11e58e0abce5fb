// Stand-in for the Firebase Realtime Database's DatabaseReference: reads and writes one place of
// the in-memory tree.
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(database.newKey());
    }

    public String getKey() {
        String[] keys = FirebaseDatabase.split(path);
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    /**
     * Returns no Task here, unlike Firebase's setValue, so a caller can't wait for the write to
     * complete.
     */
    public void setValue(Object value) {
        database.write(path, value);
        database.changed(path);
    }

    public void removeValue() {
        setValue(null);
    }

    public void updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            database.write(path + "/" + entry.getKey(), entry.getValue());
        }
        database.changed(path);
    }
}
