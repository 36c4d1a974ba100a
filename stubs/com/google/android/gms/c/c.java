package com.google.android.gms.c;

/**
 * Stand-in for Play services' success listener of a task.
 */
public interface c<T> {
    void onSuccess(T result);
}
