package com.google.firebase.auth;

/**
 * Stand-in for Firebase's sign-in result: the signed-in user's id.
 */
public class b {
    public final String uid;

    b(String uid) {
        this.uid = uid;
    }
}
