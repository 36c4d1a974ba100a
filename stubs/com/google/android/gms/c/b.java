package com.google.android.gms.c;

/**
 * Stand-in for Play services' failure listener of a task.
 */
public interface b {
    void onFailure(Exception exception);
}
