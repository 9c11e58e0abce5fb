// Stand-in for Firebase Auth, whose sign-in server can't be had here: email and password accounts
// kept in this process, none made in advance, answering with real Tasks and Firebase's errors.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Accounts live only in this process and are lost when it ends, unlike Firebase Auth, which
     * keeps them on its server.
     */
    private final Map<String, String> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        }
        if (!accounts.get(email).equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid."));
        }
        currentUser = new FirebaseUser(email);
        return Tasks.forResult((AuthResult) currentUser);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (password == null || password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("The password must be 6 characters long or more."));
        }
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        accounts.put(email, password);
        return signInWithEmailAndPassword(email, password);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        }
        // Nothing is sent here and the task simply succeeds, unlike Firebase, which emails a reset
        // link.
        return Tasks.forResult(null);
    }

    private static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
