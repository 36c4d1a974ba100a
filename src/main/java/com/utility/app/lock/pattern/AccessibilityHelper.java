/*
 * Speaks a message to accessibility services for a given view. On Jelly Bean and later the view
 * announces the text itself; on older versions an equivalent notification event is built by hand
 * and sent through the system AccessibilityManager.
 */
package com.utility.app.lock.pattern;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Holds only a static method; the private constructor blocks instances.
 */
class AccessibilityHelper {

    private AccessibilityHelper() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void announceForAccessibility(View view, CharSequence text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.announceForAccessibility(text);
        } else {
            Context context = view.getContext();
            AccessibilityManager accessibilityManager =
                    (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // The hand-built event carries the view as source, its class, this package, its
            // enabled state and the text. It is sent only while accessibility is enabled;
            // otherwise the call does nothing.
            if (accessibilityManager.isEnabled()) {
                AccessibilityEvent event = AccessibilityEvent.obtain(
                        AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                event.setSource(view);
                event.setClassName(view.getClass().getName());
                event.setPackageName(context.getPackageName());
                event.setEnabled(view.isEnabled());
                event.getText().add(text);
                accessibilityManager.sendAccessibilityEvent(event);
            }
        }
    }

}
