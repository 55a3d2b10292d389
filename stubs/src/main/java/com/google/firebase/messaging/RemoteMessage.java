// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): Google's push server is
// absent here and the Firebase AARs are not used. A push message: its data map and an optional
// notification with a body. The host builds one with
//   new RemoteMessage.Builder(to).setData(map).setNotificationBody(body).build()
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** null when the message carries no notification */
    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    /** Host side: builds the message a push would deliver. */
    public static final class Builder {
        private final Map<String, String> data = new HashMap<>();
        private String notificationBody;

        public Builder(String to) {
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        /** Adds a notification with this body (none when never called). */
        public Builder setNotificationBody(String body) {
            this.notificationBody = body;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(Collections.unmodifiableMap(new HashMap<>(data)),
                    notificationBody == null ? null : new Notification(notificationBody));
        }
    }
}
