package com.google.firebase.database;

/**
 * Stand-in for Firebase's database, a remote service not rebuilt here: it hands out references.
 */
public class f {
    private static final f instance = new f();

    public static f a() {
        return instance;
    }

    /** The root reference. */
    public d b() {
        return new d("/");
    }
}
