package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id service: a token made on this device for the process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId a() {
        return instance;
    }

    /** The token. */
    public String c() {
        return token;
    }
}
