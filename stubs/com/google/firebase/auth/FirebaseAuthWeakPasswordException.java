// Stand-in for Firebase Auth's error for a password under 6 characters, a kind of invalid credentials.
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {
    /**
     * No error code or reason here, unlike Firebase's.
     */
    public FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
