// Stand-in for the Firebase Realtime Database's Query: the listeners on a place of the tree.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(listener, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(listener, path);
        database.deliver(listener, path);
        return listener;
    }

    /**
     * Drops the listener wherever it listens, not only at this place, unlike Firebase.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }
}
