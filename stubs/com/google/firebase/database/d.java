package com.google.firebase.database;

/**
 * Stand-in for Firebase's database reference: the path it points at.
 */
public class d {
    public final String path;

    d(String path) {
        this.path = path;
    }
}
