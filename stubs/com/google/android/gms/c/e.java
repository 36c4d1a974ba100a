package com.google.android.gms.c;

import android.app.Activity;

/**
 * Stand-in for Play services' task: the stand-ins here finish their work before they hand the
 * task out, so a listener hears the outcome as soon as it is attached.
 */
public class e<T> {
    private final T result;
    private final Exception failure;

    private e(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public static <T> e<T> succeeded(T result) {
        return new e<T>(result, null);
    }

    public static <T> e<T> failed(Exception failure) {
        return new e<T>(null, failure);
    }

    public e<T> a(c<? super T> listener) {
        if (failure == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public e<T> a(b listener) {
        if (failure != null) {
            listener.onFailure(failure);
        }
        return this;
    }

    /** As a(c); a destroyed activity hears nothing. */
    public e<T> a(Activity activity, c<? super T> listener) {
        return activity.isDestroyed() ? this : a(listener);
    }

    /** As a(b); a destroyed activity hears nothing. */
    public e<T> a(Activity activity, b listener) {
        return activity.isDestroyed() ? this : a(listener);
    }
}
