/*
 * Plain stand-in for the outside push messaging library, written for this build from what the app
 * calls. firebase-messaging is served only from 20.x, which is built on androidx, Play services and
 * a configured Firebase project; and the push service is a server that commands devices, which
 * cannot be reached here. So nothing is sent anywhere: subscriptions are only recorded locally
 * and the registration token is made on the device.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topicos = new LinkedHashSet<>();

    private String token;

    private FirebaseMessaging() {}

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Records the topic; subscribing twice keeps one entry.
     */
    public synchronized void subscribeToTopic(String topic) {
        topicos.add(topic);
    }

    /**
     * The token that identifies this app instance to the push service. With no service to issue
     * one, a random one is made on first use and kept for the life of the process.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
