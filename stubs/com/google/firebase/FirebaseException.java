// Stand-in for Firebase's FirebaseException: the base of the sign-in errors that the app catches.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
