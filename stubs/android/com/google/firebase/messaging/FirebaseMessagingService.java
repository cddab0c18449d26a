/*
 * Plain stand-in for the outside push messaging library's service base class, written for this
 * build from what the app's push service overrides (see FirebaseMessaging for why the library
 * itself is not used). No push service can reach these machines: whoever plays that part (a run or
 * a test) creates the app's service and hands it a token or a message through these two methods.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** A message from the push service. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** A new registration token for this app instance. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
