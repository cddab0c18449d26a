/*
 * Plain stand-in for the outside push messaging library's message, written for this build from
 * what the app's push service reads: the message's data (key/value pairs). Whoever plays the push
 * service (see FirebaseMessagingService) builds it from those pairs.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
