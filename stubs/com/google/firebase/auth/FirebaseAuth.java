package com.google.firebase.auth;

/**
 * Plain stand-in for Firebase's sign-in service, which is not rebuilt here: one instance for the
 * process, with no sign-in.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        // Needs no initialized FirebaseApp; the real one throws without it.
        return INSTANCE;
    }
}
