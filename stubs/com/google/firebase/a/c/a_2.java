package com.google.firebase.a.c;

/**
 * Stand-in for Firebase's snapshot of a finished file download: the bytes it wrote.
 */
public class a_2 {
    public final long bytesTransferred;

    public a_2(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }
}
