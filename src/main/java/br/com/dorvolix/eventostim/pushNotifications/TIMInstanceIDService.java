package br.com.dorvolix.eventostim.pushNotifications;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push registration of the device. For now it only hands out the current registration token
 * (regId), which MenuActivity registers on the server and Logout deactivates.
 */
public class TIMInstanceIDService {

    /**
     * The token held by FirebaseMessaging. MenuActivity keeps it in the "regId" preference after
     * the device is registered, and that stored value takes precedence there.
     */
    public static String getRegId() {
        return FirebaseMessaging.getInstance().getToken();
    }
}
