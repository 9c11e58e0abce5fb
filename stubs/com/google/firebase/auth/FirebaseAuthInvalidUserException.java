// Stand-in for Firebase Auth's sign-in error of the same name, raised by the FirebaseAuth stand-in.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidUserException extends FirebaseException {
    /**
     * Takes no error code here, unlike Firebase's.
     */
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
