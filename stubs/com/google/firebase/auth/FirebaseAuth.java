package com.google.firebase.auth;

import com.google.android.gms.c.e;

import java.util.UUID;

/**
 * Stand-in for Firebase's sign-in service, which is not rebuilt here: an anonymous sign-in is
 * granted on this device and kept for the process.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private b user;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The current user, or null before a sign-in. */
    public synchronized b a() {
        return user;
    }

    /** Anonymous sign-in. */
    public synchronized e<b> c() {
        if (user == null) {
            user = new b(UUID.randomUUID().toString());
        }
        return e.succeeded(user);
    }
}
