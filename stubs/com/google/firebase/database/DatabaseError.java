// Stand-in for the Firebase Realtime Database's DatabaseError. The in-memory tree never cancels a
// read, so none is made here.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    /**
     * Gives a plain Exception here, unlike Firebase's DatabaseException.
     */
    public Exception toException() {
        return new Exception(message);
    }
}
