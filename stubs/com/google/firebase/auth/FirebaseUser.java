// Stand-in for Firebase Auth's FirebaseUser: the signed-in account.
package com.google.firebase.auth;

public class FirebaseUser implements AuthResult {
    private final String email;

    /**
     * Holds no uid here, unlike Firebase's FirebaseUser.
     */
    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
