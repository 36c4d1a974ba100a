package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's received message, read from a start intent's extras:
 * google.sent_time, gcm.notification.title and gcm.notification.body; the rest is the data.
 */
public class a_2 {
    private static final String SENT_TIME = "google.sent_time";
    private static final String PREFIX = "gcm.notification.";
    private final Bundle extras;

    public a_2(Bundle extras) {
        this.extras = extras;
    }

    /** The data map. */
    public Map<String, String> a() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!key.equals(SENT_TIME) && !key.startsWith(PREFIX) && value != null) {
                data.put(key, value.toString());
            }
        }
        return data;
    }

    /** The sent time. */
    public long b() {
        return extras.getLong(SENT_TIME);
    }

    /** The notification part, or null for a message that carries data only. */
    public a c() {
        if (!extras.containsKey(PREFIX + "title") && !extras.containsKey(PREFIX + "body")) {
            return null;
        }
        return new a(extras.getString(PREFIX + "title"), extras.getString(PREFIX + "body"));
    }

    public static class a {
        private final String title;
        private final String body;

        a(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** The title. */
        public String a() {
            return title;
        }

        /** The body. */
        public String b() {
            return body;
        }
    }
}
