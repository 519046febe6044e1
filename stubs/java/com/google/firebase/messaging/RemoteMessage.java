// Stand-in for the Firebase Messaging client's message: the extras "notification.title" and
// "notification.body" make its notification part, every other string extra its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        for (String key : bundle.keySet()) {
            // Here every string extra except the notification ones becomes data, while the
            // Firebase client's getData leaves out its own reserved keys, such as those starting
            // with "google." or "gcm.".
            if (!key.startsWith("notification.") && bundle.get(key) instanceof String) {
                data.put(key, bundle.getString(key));
            }
        }
        notification = bundle.containsKey("notification.title") || bundle.containsKey("notification.body")
                ? new Notification(bundle.getString("notification.title"), bundle.getString("notification.body"))
                : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
